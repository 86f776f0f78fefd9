package com.norbemex.sdk;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.List;

/**
 * 广告的加载. The ad server is not part of this build: no address is configured, so every request
 * ends without an ad and nothing is reported back to a server.
 */
class AdInitializer {

    interface Callback {
        void onLoaded(Ad ad);

        void onFailed(int errorCode);

        /**
         * The request ended without an ad.
         */
        void onFinished();
    }

    private static AdInitializer instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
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
     * Answers on the main thread: with no ad server, always onFinished.
     */
    void requestAds(List<Long> symbols, InputMethodService inputMethodService, final Callback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Would report the impression of a shown ad; there is no ad server to report to.
     */
    void bindAd(ViewGroup webViewLayout, Ad ad) {
    }
}
