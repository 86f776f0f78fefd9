package com.sydalor.momentdiary.b;

/**
 * Answer of CloudVersionCheckTask.
 */
public interface CloudCheckListener {
    void onCloudVersionChecked(boolean isOK);

    /** The check was cancelled. */
    void onCloudCancelled();
}
