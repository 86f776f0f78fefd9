package com.sydalor.momentdiary.cloudsync;

public interface CloudSignInCallback {
    /** 200 signed in, 401 wrong password or unknown account, 0 no connection. */
    void onSignInResult(int resultCode);
}
