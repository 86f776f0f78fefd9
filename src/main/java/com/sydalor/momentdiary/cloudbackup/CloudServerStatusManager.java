package com.sydalor.momentdiary.cloudbackup;

import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudapi.CloudAsync;

import java.net.HttpURLConnection;

/**
 * Remembers whether the backup server last answered "under maintenance" (503). Every server answer
 * updates it.
 */
public final class CloudServerStatusManager {

    private static volatile boolean suspend = false;
    private static volatile String message = "";
    private static volatile boolean checking = false;

    private CloudServerStatusManager() {
    }

    /**
     * The last known maintenance state. While it says suspended, the server is asked again in the
     * background, so a later call sees the end of the maintenance.
     */
    public static boolean isServerSuspend() {
        if (suspend && !checking) {
            checking = true;
            CloudAsync.run(() -> new CloudApiClient().get("status"), response -> checking = false);
        }
        return suspend;
    }

    /** The server's maintenance message, empty when it gave none. */
    public static String getMessage() {
        return message;
    }

    /** Called with every server answer. No answer at all says nothing about maintenance. */
    public static void onServerAnswer(CloudApiClient.Response response) {
        if (response.getStatus() == HttpURLConnection.HTTP_UNAVAILABLE) {
            message = response.getJson().optString("message", "");
            suspend = true;
        } else if (response.getStatus() != CloudApiClient.NO_CONNECTION) {
            suspend = false;
        }
    }
}
