/*
 * Writes stamp-feature messages at warning level under one log tag.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.util.Log;

/**
 * スタンプ機能のログ.
 */
class StampLogger {
    private static final String TAG = "KeyboardSDK.Stamp";

    private StampLogger() {}

    static void log(String message) {
        Log.w(TAG, message);
    }
}
