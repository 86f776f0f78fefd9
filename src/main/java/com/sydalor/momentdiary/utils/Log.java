/*
 * Static wrappers over android.util.Log that supply one app-wide tag when none is given and pass
 * each message through String.valueOf before it reaches logcat.
 */
package com.sydalor.momentdiary.utils;

/**
 * The app's log, written to logcat under the tag "MomentDiary" unless a tag is given.
 */
public final class Log {

    private static final String TAG = "MomentDiary";

    private Log() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null msg into the text "null" instead of handing null to logcat.
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t) {
        // A throwable without a message logs the text "null" with its stack trace attached; a null
        // t throws here.
        android.util.Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
