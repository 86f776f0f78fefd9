package com.norbemex.sdk;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zenvovan.keyboard.sdk.http.HttpConnectionCallback;
import com.zenvovan.keyboard.sdk.http.HttpResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告的加载. Asks the ad server (SdkManager.request) for an ad of the looked-up symbols and
 * reports the impressions of shown ads.
 */
class AdInitializer {

    interface Callback {
        void onLoaded(Ad ad);

        /**
         * errorCode is the HTTP status, or 0 when no answer came.
         */
        void onFailed(int errorCode);

        /**
         * The request ended without an ad.
         */
        void onFinished();
    }

    private static AdInitializer instance;

    private final Context context;
    private boolean started;
    private boolean visible;

    private AdInitializer(Context context) {
        this.context = context.getApplicationContext();
    }

    static AdInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new AdInitializer(context);
        }
        return instance;
    }

    /**
     * Reads the stored settings; the advertising id is fetched so later requests could carry it.
     */
    void prepare() {
        AdSettings settings = SdkManager.getInstance(context).getSettings();
        if (settings == null || !settings.isValid()) {
            AdLogger.error("AdManager.setup() before use AdView.");
            return;
        }
        AdManager.getInstance().fetchAdvertisingId(new AdManager.AdIdCallback() {
            @Override
            public void onResult(boolean limitAdTracking, String adId) {
                AdLogger.debug("advertising id ready, limited: " + limitAdTracking);
            }
        });
    }

    void start(boolean fromActivity) {
        started = true;
    }

    void start() {
        started = true;
    }

    void stop() {
        started = false;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean isStarted() {
        return started;
    }

    boolean isVisible() {
        return visible;
    }

    /**
     * Asks for an ad of the symbols (API ads, symbols comma-separated). The server answers
     * {"keyword","text","url","icon_url","keyword_ad"}, or nothing when it has no ad. Answers on
     * the main thread.
     */
    void requestAds(List<Long> symbols, InputMethodService inputMethodService, final Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("symbols", TextUtils.join(",", symbols));
        SdkManager.getInstance(context).request("ads", params, new HttpConnectionCallback() {
            @Override
            public void onComplete(HttpResponse response) {
                if (callback == null) {
                    return;
                }
                JSONObject ad = response.parseJsonObject();
                if (response.isFailure()) {
                    callback.onFailed(response.getStatusCode());
                } else if (ad == null) {
                    callback.onFinished();
                } else {
                    callback.onLoaded(new Ad(ad.optString("keyword"), ad.optString("text"), ad.optString("url"),
                            ad.optString("icon_url"), ad.optBoolean("keyword_ad")));
                }
            }
        });
    }

    /**
     * Reports the impression of a shown ad (API impression). Its click is counted by the server
     * when the ad's link is opened.
     */
    void bindAd(ViewGroup webViewLayout, Ad ad) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", ad.getKeyword());
        SdkManager.getInstance(context).request("impression", params, null);
    }
}
