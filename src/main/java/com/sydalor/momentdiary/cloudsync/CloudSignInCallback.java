package com.sydalor.momentdiary.cloudsync;

import com.sydalor.momentdiary.cloudapi.CloudApiClient;

public interface CloudSignInCallback {
    /** 200 signed in, 401 wrong password or unknown account, 0 no connection. */
    void onSignInResult(int resultCode);

    /** The server could not be reached; a screen without its own handler gets result 0. */
    default void onRequestError() {
        onSignInResult(CloudApiClient.NO_CONNECTION);
    }
}
