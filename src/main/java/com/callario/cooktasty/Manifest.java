/*
 * Nests a custom permission string constant under Manifest.permission, mirroring Android's own
 * layout.
 */
package com.callario.cooktasty;

/* wrapper class */
public final class Manifest {

    /* permission */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.callario.cooktasty.permission.C2D_MESSAGE";
    }
}
