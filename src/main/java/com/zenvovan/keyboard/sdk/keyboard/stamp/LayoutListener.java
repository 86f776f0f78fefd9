package com.zenvovan.keyboard.sdk.keyboard.stamp;

/**
 * StampLayoutHelperからの通知.
 */
public interface LayoutListener {
    /** The insets changed, so the stamp screen should take its new height. */
    void onLayoutUpdate();

    /** The stamp screen should close. */
    void onCloseRequested();
}
