package com.norbemex.sdk;

/**
 * State of the suggestion list toggle: NONE hides the icon, OPEN and CLOSE show the list open or
 * closed.
 */
enum IconState {
    NONE,
    OPEN,
    CLOSE
}
