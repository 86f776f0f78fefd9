package com.sydalor.momentdiary.cloudsync;

public interface CloudCheckCallback {
    /** 200 the account exists, 404 it does not, 0 no connection. */
    void onAccountCheckResult(int resultCode);
}
