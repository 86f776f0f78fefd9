package com.sydalor.momentdiary.cloudsync;

import com.sydalor.momentdiary.cloudapi.CloudApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The account requests of the older cloud sync screens, against the backup server. Each returns
 * the HTTP status, or CloudApiClient.NO_CONNECTION (0). Every call blocks. The cloud sync tasks
 * of this package go through here.
 */
public final class CloudSyncRequests {

    private CloudSyncRequests() {
    }

    /** 200 when an account is known by this id or e-mail address, 404 when not. */
    public static int checkAccount(String id) {
        if (id == null || id.isEmpty()) {
            return java.net.HttpURLConnection.HTTP_NOT_FOUND;
        }
        return new CloudApiClient().get("accounts/" + CloudApiClient.encode(id)).getStatus();
    }

    /** 200 signed in, 401 unknown account or wrong password. */
    public static int signIn(String id, String password) {
        return new CloudApiClient(id, password).get("users/me").getStatus();
    }

    /** 200 registered; 409 when the id or e-mail address is taken. */
    public static int signUp(String email, String id, String password) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("name", id);
        form.put("email", email);
        form.put("password", password);
        return new CloudApiClient().send("POST", "users", form).getStatus();
    }

    /** 200 changed; 401 when the old password is wrong. */
    public static int changePassword(String id, String oldPassword, String newPassword) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("password", newPassword);
        return new CloudApiClient(id, oldPassword).send("PUT", "users/me/password", form).getStatus();
    }
}
