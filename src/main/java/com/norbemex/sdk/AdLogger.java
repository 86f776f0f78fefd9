/*
 * Sends the SDK's error and debug messages to Android's log under one shared tag.
 */
package com.norbemex.sdk;

import android.util.Log;

/**
 * 广告Sdk的日志
 */
class AdLogger {
    private static final String TAG = "AdSDK";

    private AdLogger() {}

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void debug(String message) {
        Log.d(TAG, message);
    }
}
