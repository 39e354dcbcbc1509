/*
 * Holds global string constants that other classes read directly.
 */
package com.callario.cooktasty;

public interface Config {
    /* GLOBAL */
    String IMAGE_DIRECTORY_NAME = "Eduperfection";
    String MESSAGE_KEY = "m";
    String GOOGLE_PROJECT_ID = "491242425704";
}
