/* Stand-in for the YouTube player activity's orientation setting (a renderer, not rebuilt). */
package com.thefinestartist.ytpa.enums;

public enum Orientation {
    ONLY_LANDSCAPE
}
