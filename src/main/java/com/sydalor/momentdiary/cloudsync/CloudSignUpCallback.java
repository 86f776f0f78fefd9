package com.sydalor.momentdiary.cloudsync;

public interface CloudSignUpCallback {
    /** The server's answer; 200 registered. */
    void onSignUpResult(int resultCode);

    /** The account could not be made (the id or address is taken). */
    void onSignUpFailed();

    /** The server could not be reached. */
    void onError();
}
