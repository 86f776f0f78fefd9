package com.sydalor.momentdiary.cloud;

/**
 * Answer of CloudSignInTask.
 */
public interface CloudSignInCallback {
    /** 200 signed in, 401 refused, 404 no account, 0 no connection. */
    void onCloudCheckResult(int result);
}
