package com.sydalor.momentdiary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sydalor.momentdiary.R;

/**
 * Runtime permission helpers. The request goes through the activity, so its result arrives in the
 * activity's onRequestPermissionsResult (a fragment requests for itself with requestPermissions).
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for one permission. With showRationale, when Android says the user should first be told
     * why (the permission was refused before), a short explanation is shown and the request follows
     * once it is closed.
     */
    public static void askForPermission(final Activity activity, final String permission, final int requestCode,
                                        boolean showRationale) {
        if (showRationale && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.permission_util_msg_rationale)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(dialog -> ActivityCompat.requestPermissions(
                            activity, new String[]{permission}, requestCode))
                    .show();
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Tells the user a permission was refused. If the user also chose not to be asked again, the
     * second message is shown instead (it should point to the app settings). onClosed receives
     * whether "don't ask again" was chosen once the dialog is closed.
     */
    public static void onPermissionNotGranted(Activity activity, String permission, String message,
                                              String doNotAskAgainMessage, final Callback<Boolean> onClosed) {
        final boolean doNotAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        new AlertDialog.Builder(activity)
                .setMessage(doNotAskAgain ? doNotAskAgainMessage : message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (onClosed != null) {
                        onClosed.execute(doNotAskAgain);
                    }
                })
                .show();
    }
}
