package com.sydalor.momentdiary.cloudsync;

public interface CloudSignUpCallback {
    /** The server's answer; 200 registered, 409 the id or address is taken. */
    void onSignUpResult(int resultCode);

    /** The server could not be reached. */
    void onError();

    /** The sign-up request failed; a screen without its own handler gets onError. */
    default void onSignUpFailed() {
        onError();
    }
}
