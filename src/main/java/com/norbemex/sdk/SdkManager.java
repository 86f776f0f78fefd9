package com.norbemex.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;

import com.zenvovan.keyboard.sdk.http.HttpConnection;
import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.Method;

import java.util.Map;

/**
 * 保存和读取广告Sdk的设置. The settings live in shared preferences, so every instance sees the
 * same values.
 */
class SdkManager {
    private static final String PREFERENCES = "norbemex_ad_sdk";
    private static final String KEY_SYMBOL = "symbol";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_AD_TYPE = "ad_type";

    interface SaveCallback {
        /**
         * Called on the main thread once the settings are stored.
         */
        void onSaved();
    }

    private static SdkManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    SdkManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context);
        }
        return instance;
    }

    /**
     * Null until settings were saved once.
     */
    AdSettings loadSettings() {
        if (!preferences.contains(KEY_SYMBOL)) {
            return null;
        }
        AdSettings settings = new AdSettings();
        settings.setSymbol(preferences.getString(KEY_SYMBOL, null));
        settings.setToken(preferences.getString(KEY_TOKEN, null));
        settings.setDebug(preferences.getBoolean(KEY_DEBUG, false));
        try {
            settings.setAdType(AdType.valueOf(preferences.getString(KEY_AD_TYPE, AdType.TEXT.name())));
        } catch (IllegalArgumentException e) {
            settings.setAdType(AdType.TEXT);
        }
        return settings;
    }

    AdSettings getSettings() {
        return loadSettings();
    }

    void saveSettings(AdSettings settings, final SaveCallback callback) {
        preferences.edit()
                .putString(KEY_SYMBOL, settings.getSymbol())
                .putString(KEY_TOKEN, settings.getToken())
                .putBoolean(KEY_DEBUG, settings.isDebug())
                .putString(KEY_AD_TYPE, settings.getAdType().name())
                .commit();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSaved();
                }
            });
        }
    }

    /**
     * 向广告服务器发送请求. Posts the params with the stored symbol and token to the ad server's
     * address, the setting ad_sdk_server_url (a default shared preference, else the string
     * resource of that name), with the API's name appended. The answer comes on the main thread;
     * with no answer its status is 0.
     */
    void request(String api, Map<String, Object> params, HttpConnectionCallback callback) {
        AdSettings settings = loadSettings();
        if (settings != null) {
            params.put("symbol", settings.getSymbol());
            params.put("token", settings.getToken());
        }
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ad_sdk_server_url", context.getString(R.string.ad_sdk_server_url));
        HttpConnection.connect(Method.POST, (url.endsWith("/") ? url : url + "/") + api, params, null, callback);
    }
}
