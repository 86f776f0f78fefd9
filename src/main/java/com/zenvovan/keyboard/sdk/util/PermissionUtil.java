/*
 * Singleton that checks and requests both external storage read and write permissions under
 * request code 10000, holding one pending callback. If both are already granted the callback runs
 * at once; otherwise the system dialog is shown, and the host activity or fragment must forward
 * onRequestPermissionsResult, which reports the combined result 250 ms later through
 * ThreadUtil.callDelayed.
 */
package com.zenvovan.keyboard.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    private static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static PermissionUtil instance;
    private RequestPermissionCallback callback;
    private Context context;

    private PermissionUtil(Context context) {
        this.context = context;
    }

    public static PermissionUtil sharedInstance(Context context) {
        if (instance == null) {
            instance = new PermissionUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns false at the first permission not granted, so true means both are granted.
     */
    public boolean isPermit() {
        boolean grant = false;

        for (String uri : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, uri);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return grant;
            }
        }
        grant = true;

        return grant;
    }

    public void requestPermissions(Activity activity, RequestPermissionCallback callback) {
        if (isPermit()) {
            if (callback != null) {
                callback.onRequestPermission(true);
            }
        } else {
            // Replaces any callback still pending from an earlier request.
            this.callback = callback;
            ActivityCompat.requestPermissions(activity, permissions, 10000);
        }
    }

    public void requestPermissions(Fragment fragment,
                                   RequestPermissionCallback callback) {
        if (isPermit()) {
            if (callback != null) {
                callback.onRequestPermission(true);
            }
        } else {
            this.callback = callback;
            // The fragment variant sends results to the fragment's onRequestPermissionsResult,
            // which must call this class.
            fragment.requestPermissions(permissions, 10000);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 10000:
                // Granted only when results exist and each one is granted; an empty array counts
                // as denied.
                boolean granted = grantResults.length > 0;

                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }

                final boolean finalGranted = granted;
                // The callback is taken and cleared before the delay, so it fires once and a new
                // request made during the delay keeps its own callback.
                final RequestPermissionCallback finalCallback = callback;
                callback = null;
                ThreadUtil.callDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (finalCallback != null) {
                            finalCallback.onRequestPermission(finalGranted);
                        }
                    }
                }, 250L);
            default:
        }
    }

    public interface RequestPermissionCallback {
        void onRequestPermission(boolean granted);
    }
}
