package com.sydalor.momentdiary.accounts;

/**
 * The server's answer to a login: the HTTP status and, on success, the account's settings.
 */
public class AccountInfo {

    private final int statusCode;
    private final boolean autoDeleteRecord;

    public AccountInfo(int statusCode, boolean autoDeleteRecord) {
        this.statusCode = statusCode;
        this.autoDeleteRecord = autoDeleteRecord;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isAutoDeleteRecord() {
        return autoDeleteRecord;
    }
}
