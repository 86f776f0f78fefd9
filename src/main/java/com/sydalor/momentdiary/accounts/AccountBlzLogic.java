package com.sydalor.momentdiary.accounts;

import android.text.TextUtils;

import com.sydalor.momentdiary.billing.Sku;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudapi.CloudAsync;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.utils.Callback;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The backup account: who is logged in (the user name and password kept in Preferences), whether
 * the user pays for premium, and the account calls to the backup server. Callbacks run on the main
 * thread.
 */
@Singleton
public class AccountBlzLogic {

    /**
     * Preferences stores these by toString(), so the names must stay.
     */
    public enum UserStatus {
        UNREGISTERED, FREE, PREMIUM
    }

    private final Preferences pref = Preferences.getInstance();

    public UserStatus getUserStatus() {
        if (TextUtils.isEmpty(pref.getUserName())) {
            return UserStatus.UNREGISTERED;
        }
        return isPremium() ? UserStatus.PREMIUM : UserStatus.FREE;
    }

    /**
     * True while a premium subscription is owned, as last reported by the store through
     * BillingCallback.
     */
    public boolean isPremium() {
        return pref.isSubscribed(Sku.SUBSCRIPTION_190) || pref.isSubscribed(Sku.SUBSCRIPTION_450);
    }

    /** A client carrying the stored account. */
    public CloudApiClient createClient() {
        return new CloudApiClient(pref.getUserName(), pref.getPassword());
    }

    /**
     * Keeps the account as the logged-in one. A different account than before starts its backup
     * history from scratch.
     */
    public void login(String userName, String password) {
        if (!userName.equals(pref.getUserName())) {
            clearSyncHistory();
        }
        pref.setUserName(userName);
        pref.setPassword(password);
        pref.setUserPresent(true);
    }

    /**
     * Logs in with the stored account. 200 brings the account's settings; 401 means the server
     * refused the user name or password.
     */
    public void getAccountInfo(Callback<AccountInfo> callback) {
        final CloudApiClient client = createClient();
        CloudAsync.run(() -> {
            CloudApiClient.Response response = client.get("users/me");
            boolean autoDelete = response.isOk() && response.getJson().optBoolean("autoDeleteRecord", false);
            if (response.isOk()) {
                pref.setAutoDeleteRecord(autoDelete);
            }
            return new AccountInfo(response.getStatus(), autoDelete);
        }, callback);
    }

    /** Changes the server's auto-delete setting; on 200 the local copy follows. */
    public void setAutoDeleteAsync(final boolean autoDelete, Callback<Integer> callback) {
        final CloudApiClient client = createClient();
        CloudAsync.run(() -> {
            Map<String, String> form = new HashMap<>();
            form.put("value", String.valueOf(autoDelete));
            int status = client.send("PUT", "users/me/auto_delete", form).getStatus();
            if (status == HttpURLConnection.HTTP_OK) {
                pref.setAutoDeleteRecord(autoDelete);
            }
            return status;
        }, callback);
    }

    /** Changes the account's password; on 200 the new one is stored. */
    public void changePasswordAsync(final String newPassword, Callback<Integer> callback) {
        final CloudApiClient client = createClient();
        CloudAsync.run(() -> {
            Map<String, String> form = new HashMap<>();
            form.put("password", newPassword);
            int status = client.send("PUT", "users/me/password", form).getStatus();
            if (status == HttpURLConnection.HTTP_OK) {
                pref.setPassword(newPassword);
            }
            return status;
        }, callback);
    }

    /** Deletes the account and its backups from the server; on 200 this device logs out. */
    public void deleteUserAsync(Callback<Integer> callback) {
        final CloudApiClient client = createClient();
        CloudAsync.run(() -> client.delete("users/me").getStatus(), status -> {
            if (status == HttpURLConnection.HTTP_OK) {
                logout();
            }
            callback.execute(status);
        });
    }

    /** Forgets the account on this device. The diaries stay. */
    public void logout() {
        pref.setUserName("");
        pref.setPassword("");
        pref.setUserPresent(false);
        pref.setAutoDeleteRecord(false);
        clearSyncHistory();
    }

    private void clearSyncHistory() {
        pref.setLastSyncDateTime(null);
        pref.setLastUploadedDatetime(null);
        pref.setFirstSync(true);
    }
}
