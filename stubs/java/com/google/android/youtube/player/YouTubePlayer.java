/* Stand-in for the YouTube player API (a renderer, not rebuilt): the style the app asks for. */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum PlayerStyle {
        DEFAULT
    }
}
