package com.sydalor.momentdiary.billing.util;

/**
 * Outcome of a billing request: the store's response code and a message for the log.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingUtility.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
