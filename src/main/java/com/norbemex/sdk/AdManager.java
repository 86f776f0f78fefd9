/*
 * Entry point that checks the caller's symbol and token, merges them and the debug flag into
 * stored settings, and then starts the initializer. Both public setup methods go through one
 * lazily created instance and differ only in the fromActivity flag passed on to the initializer's
 * start. Settings are written through SdkManager only when something changed; the start step then
 * runs from the save callback, otherwise it runs at once. Advertising ID lookup reads the
 * application context kept during setup, so setup must have run first, and the result is delivered
 * on the main thread.
 */
package com.norbemex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 广告Sdk入口
 */
public class AdManager {

    /**
     * Created on the first getInstance call and then shared by both setup methods and
     * fetchAdvertisingId.
     */
    private static AdManager instance;
    private Context appContext;
    private SdkManager settingsStore;

    static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * SDK的初始化
     * @param context Activity的上下文.
     * @param initializeParameter 初始化参数.
     */
    public static void setupInActivity(@NonNull Context context, @NonNull InitializeParameter initializeParameter) {
        // Passes fromActivity as true; the service variant below passes false, and that flag only
        // reaches the initializer's start.
        getInstance().initialize(context, initializeParameter, true);
    }

    /**
     * SDK的初始化
     * @param context Service的上下文.
     * @param initializeParameter 初始化参数.
     */
    public static void setupInService(@NonNull Context context, @NonNull InitializeParameter initializeParameter) {
        getInstance().initialize(context, initializeParameter, false);
    }

    /**
     * appContext keeps the application context of the given one. fetchAdvertisingId reads it, so initialization
     * must happen first.
     */
    private void initialize(@NonNull final Context context, @NonNull final InitializeParameter parameter, final boolean fromActivity) {
        appContext = context.getApplicationContext();
        // A new settings store is built on every setup call, replacing any earlier one.
        settingsStore = new SdkManager(context);
        // The runnable runs only if both symbol and token pass the checks below; otherwise setup
        // stops after logging.
        checkAndApply(parameter, new Runnable() {
            @Override
            public void run() {
                AdInitializer initer = AdInitializer.getInstance(context);
                // prepare is called before start on the same initializer instance.
                initer.prepare();
                initer.start(fromActivity);
            }
        });
    }

    //校验参数并保存设置
    private void checkAndApply(InitializeParameter initialization, Runnable donePerform) {
        // TextUtils.isEmpty is true for both null and zero-length values, so either one aborts
        // setup without running donePerform.
        if (TextUtils.isEmpty(initialization.getSymbol())) {
            AdLogger.error("SetupError: SYMBOL cannot empty.");
            return;
        }
        if (TextUtils.isEmpty(initialization.getToken())) {
            AdLogger.error("SetupError: TOKEN cannot empty.");
            return;
        }
        boolean isDifferent = false;
        // With no stored record, a fresh AdSettings is compared against instead, so its defaults
        // decide whether a save happens.
        AdSettings settings = settingsStore.loadSettings();
        if (settings == null) {
            settings = new AdSettings();
        }
        // TextUtils.equals is null-safe, so a stored null symbol counts as different from any
        // non-empty input and is overwritten.
        if (!TextUtils.equals(initialization.getSymbol(), settings.getSymbol())) {
            isDifferent = true;
            settings.setSymbol(initialization.getSymbol());
        }
        if (!TextUtils.equals(initialization.getToken(), settings.getToken())) {
            isDifferent = true;
            settings.setToken(initialization.getToken());
        }
        if (initialization.isDebug() != settings.isDebug()) {
            settings.setDebug(initialization.isDebug());
            isDifferent = true;
        }
        // Example: same symbol and token but debug flipped from false to true sets isDifferent, so
        // start waits for onSaved; with nothing changed, start runs synchronously here.
        if (isDifferent) {
            settingsStore.saveSettings(settings, new SdkManager.SaveCallback() {
                @Override
                public void onSaved() {
                    if (donePerform != null) {
                        donePerform.run();
                    }
                }
            });
        } else {
            if (donePerform != null) {
                donePerform.run();
            }
        }
    }

    /**
     * 异步获取谷歌广告Id，结果在主线程回调
     * @param callback 异步的回调
     */
    void fetchAdvertisingId(final AdIdCallback callback) {
        // The advertising ID lookup blocks, so it runs on a new background thread rather than the
        // caller's.
        new Thread(new Runnable() {
            private String adId; //广告Id
            private boolean limitAdTracking; //是否限制广告跟踪
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    // A null info or enabled tracking limit gives the same placeholder id as a
                    // failure, with limitAdTracking true.
                    if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                        limitAdTracking = false;
                        adId = adInfo.getId();
                    } else {
                        limitAdTracking = true;
                        adId = "not_provided";
                    }
                } catch (Exception e) {
                    // Any exception from the lookup falls back to the placeholder, so the callback
                    // is still posted.
                    limitAdTracking = true;
                    adId = "not_provided";
                }
                // Posting to the main looper makes callback.onResult run on the UI thread, not on
                // the worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(limitAdTracking, adId);
                    }
                });
            }
        }).start();
    }

    //回调接口
    interface AdIdCallback {
        /**
         * limitAdTracking true comes with the placeholder id; false comes with the id read from
         * the client.
         */
        void onResult(boolean limitAdTracking, String adId);
    }
}
