package com.sydalor.momentdiary.cloud;

/**
 * Answer of VersionCheckTask.
 */
public interface CloudCheckListener {
    void onVersionChecked(boolean versionOk);

    /** The check was cancelled. */
    void onCloudDismissed();
}
