package com.sydalor.momentdiary.cloudapi;

public interface CloudSignInCallback {
    /** 200 signed in, 401 wrong password or unknown account. */
    void onSigninResponse(int responseCode);

    /** The server could not be reached. */
    void onRequestError();
}
