package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sydalor.momentdiary.billing.Sku;

/**
 * The settings of the older screens (activities/*, cloud/*, the old billing and update code).
 * Where a setting is one of Preferences' under another name, it is read from there; what only
 * these screens have (the legacy cloud account and its sync times) is kept here in the same
 * default preferences file. getInstance must be called before the static getters.
 */
public class AppPreferences {

    private static final String KEY_CLOUD_ID = "cloud_id";
    private static final String KEY_CLOUD_PASSWORD = "cloud_password";
    /**
     * The device account linked to the cloud. The screens of each generation name it their own
     * way (cloud account, Google account, user e-mail); it is one setting.
     */
    private static final String KEY_CLOUD_ACCOUNT = "cloud_account";
    private static final String KEY_CLOUD_DATE_FROM = "cloud_date_from";
    private static final String KEY_CLOUD_DATE_TO = "cloud_date_to";
    private static final String KEY_LAST_UPLOAD_TIME = "cloud_last_upload_time";
    private static final String KEY_LAST_DOWNLOAD_TIME = "cloud_last_download_time";
    private static final String KEY_PAID_EXPIRE_DATE = "paid_expire_date";
    private static final String KEY_UPDATING = "updating";

    /**
     * The time the legacy cloud code writes for "never".
     */
    private static final String MIN_TIME = "1900-01-01T00:00:00+0000";

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences sp;
    private final Preferences preferences = Preferences.getInstance();

    private AppPreferences(Context context) {
        this.context = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    /**
     * Purchases are the subscriptions Preferences records from billing.
     */
    public static boolean isPurchased() {
        Preferences preferences = Preferences.getInstance();
        return preferences.isSubscribed(Sku.SUBSCRIPTION_190) || preferences.isSubscribed(Sku.SUBSCRIPTION_450);
    }

    public static boolean isContracting() {
        return isPurchased();
    }

    /**
     * The old purchase query is never run: purchases are read from the current billing.
     */
    public static boolean hasQueriedPurchases() {
        return true;
    }

    /**
     * Paid plans are subscriptions only.
     */
    public boolean isSubscriptionPlan() {
        return true;
    }

    public String getPaidExpireDate() {
        return sp.getString(KEY_PAID_EXPIRE_DATE, "");
    }

    public int getBackgroundColor() {
        return preferences.getBackgroundColor();
    }

    /**
     * The header and footer colour (Preferences' key col).
     */
    public int getHeaderColor() {
        return preferences.getColor();
    }

    public int getBaseColor() {
        return preferences.getBackgroundColor();
    }

    /**
     * The classic calendar's theme ("yellow", "ash", "black").
     */
    public String getThemeColor() {
        return preferences.getCalendarTheme();
    }

    public String getCloudId() {
        return sp.getString(KEY_CLOUD_ID, "");
    }

    public void setCloudId(String cloudId) {
        sp.edit().putString(KEY_CLOUD_ID, cloudId).apply();
    }

    public String getCloudPassword() {
        return sp.getString(KEY_CLOUD_PASSWORD, "");
    }

    public void setCloudPassword(String password) {
        sp.edit().putString(KEY_CLOUD_PASSWORD, password).apply();
    }

    public String getCloudAccount() {
        return sp.getString(KEY_CLOUD_ACCOUNT, "");
    }

    public void setCloudAccount(String account) {
        sp.edit().putString(KEY_CLOUD_ACCOUNT, account).apply();
    }

    public String getGoogleAccount() {
        return getCloudAccount();
    }

    public void setGoogleAccount(String account) {
        setCloudAccount(account);
    }

    public String getUserEmail() {
        return getCloudAccount();
    }

    public void setUserEmail(String email) {
        setCloudAccount(email);
    }

    public void setCloudDateFrom(String date) {
        sp.edit().putString(KEY_CLOUD_DATE_FROM, date).apply();
    }

    public void setCloudDateTo(String date) {
        sp.edit().putString(KEY_CLOUD_DATE_TO, date).apply();
    }

    public void setLastUploadTime(String time) {
        sp.edit().putString(KEY_LAST_UPLOAD_TIME, time).apply();
    }

    public void setLastDownloadTime(String time) {
        sp.edit().putString(KEY_LAST_DOWNLOAD_TIME, time).apply();
    }

    /**
     * The last download of the legacy cloud sync, as "yyyy-MM-dd'T'HH:mm:ssZ" text.
     */
    public String getLastSyncTime() {
        return sp.getString(KEY_LAST_DOWNLOAD_TIME, MIN_TIME);
    }

    /**
     * Whether a cloud sync is on: the flag the lists set before they start CloudService and the
     * service clears when it ends (setCloudSyncing), which the progress screens read.
     */
    public boolean isCloudSyncEnabled() {
        return preferences.isCloudConnecting();
    }

    public void setCloudSyncEnabled(boolean enabled) {
        setCloudSyncing(enabled);
    }

    /**
     * Preferences' cloud connecting flag.
     */
    public void setCloudSyncing(boolean syncing) {
        preferences.setCloudConnecting(syncing);
    }

    public void setUpdating(boolean updating) {
        sp.edit().putBoolean(KEY_UPDATING, updating).apply();
    }
}
