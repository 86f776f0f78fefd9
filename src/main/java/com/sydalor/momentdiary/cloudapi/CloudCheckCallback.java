package com.sydalor.momentdiary.cloudapi;

public interface CloudCheckCallback {
    /** 200 the account exists, 404 it does not. */
    void onCheckResponse(int responseCode);

    /** The server could not be reached. */
    void onRequestError();
}
