package com.sydalor.momentdiary.cloudsync;

public interface CloudResultCallback {
    /** 200 changed, 401 wrong old password, 0 no connection. */
    void onPasswordChangeResult(int resultCode);

    /** The request was cancelled before it finished. */
    void onCancelled();
}
