/*
 * Base application that initializes the keyboard SDK when the application is created. It asks the
 * subclass for the parameters and hands the SDK back to it through onInitSDK when initialization
 * calls back.
 */
package com.zenvovan.keyboard.sdk;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

public abstract class KeyboardApplication extends MultiDexApplication {

    /**
     * A subclass that overrides this must call super, or the SDK is never initialized.
     */
    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        // SDK 初期化
        KeyboardSDK.sharedInstance(getApplicationContext())
                .initialize(getInitializeParameter(), new InitializeTransaction() {
                    @Override
                    public void init(KeyboardSDK sdk) {
                        onInitSDK(sdk);
                    }
                });
    }

    @NonNull
    protected abstract InitializeParameter getInitializeParameter();

    protected abstract void onInitSDK(@NonNull KeyboardSDK sdk);
}
