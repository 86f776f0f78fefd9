/*
 * Singleton over the application context that reads this package's details from PackageManager:
 * the support FileProvider authority, the app label and the version name. Each getter returns null
 * when the lookup throws NameNotFoundException.
 */
package com.zenvovan.keyboard.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;
import android.util.Log;

public class PackageUtil {
    private static PackageUtil instance;
    private final Context context;
    /**
     * Package-private constructor; logs the app label at debug level on creation.
     */
    PackageUtil(Context context) {
        this.context = context;
        Log.d("PackageUtil", getApplicationName());
    }

    public static PackageUtil sharedInstance(Context context) {
        if (instance == null) {
            instance = new PackageUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Looks up the support FileProvider as declared in this app's manifest; without that
     * declaration the lookup fails and null is returned.
     */
    public String getFileProviderAuthorities() {
        String authorities = null;

        try {
            ComponentName provider = new ComponentName(context, FileProvider.class);
            PackageManager packageManager = context.getPackageManager();
            ProviderInfo providerInfo = packageManager.getProviderInfo(provider,
                    PackageManager.GET_META_DATA);
            authorities = providerInfo.authority;
        } catch (PackageManager.NameNotFoundException exception) {
            // No value to return.
        }

        return authorities;
    }

    public String getApplicationName() {
        String label = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            // The label is loaded through PackageManager, so a label set by resource comes back as
            // its resolved text.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            label = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException exception) {
            // No value to return.
        }

        return label;
    }

    /**
     * Version name of the installed package; flags 0 request no extra data.
     */
    public String getVersionName() {
        PackageManager packageManager = context.getPackageManager();
        String version = null;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            // No value to return.
        }

        return version;
    }
}
