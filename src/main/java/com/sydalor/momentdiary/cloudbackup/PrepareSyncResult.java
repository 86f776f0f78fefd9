package com.sydalor.momentdiary.cloudbackup;

/**
 * What a backup would do: how many changed diaries go up and how many deletions, or why it can't
 * run.
 */
public class PrepareSyncResult {

    public enum ResultStatus {
        /** Ready; the counts tell what will be sent. */
        NONE,
        /** The server is under maintenance; the message is the server's. */
        SUSPEND,
        /** The server could not be reached or refused. */
        ERROR
    }

    private final ResultStatus resultStatus;
    private final int updatedCount;
    private final int deletedCount;
    private final String errorMessage;

    private PrepareSyncResult(ResultStatus resultStatus, int updatedCount, int deletedCount, String errorMessage) {
        this.resultStatus = resultStatus;
        this.updatedCount = updatedCount;
        this.deletedCount = deletedCount;
        this.errorMessage = errorMessage;
    }

    public static PrepareSyncResult ready(int updatedCount, int deletedCount) {
        return new PrepareSyncResult(ResultStatus.NONE, updatedCount, deletedCount, null);
    }

    public static PrepareSyncResult suspended(String message) {
        return new PrepareSyncResult(ResultStatus.SUSPEND, 0, 0, message);
    }

    public static PrepareSyncResult error() {
        return new PrepareSyncResult(ResultStatus.ERROR, 0, 0, null);
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public int getUpdatedCount() {
        return updatedCount;
    }

    public int getDeletedCount() {
        return deletedCount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
