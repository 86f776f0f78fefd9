package com.sydalor.momentdiary.cloud;

/**
 * Answer of CloudAccountCheckTask.
 */
public interface CloudCheckCallback {
    /** 200 the account is known (go on and sign in), 404 it is not, 0 no connection. */
    void onCloudAuthResult(int result);
}
