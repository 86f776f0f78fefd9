package com.sydalor.momentdiary.cloudapi;

public interface CloudSignUpCallback {
    /** The server's answer; 200 registered. */
    void onSignupResponse(int responseCode);

    /** The server could not be reached. */
    void onSignupFailed();
}
