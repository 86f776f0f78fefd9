package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the installed version as "name (code)", the form of the settings screen's version item.
 * Used by the version_info layout.
 */
public class VersionTextView extends TextView {

    public VersionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            setText(packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // the text from the layout stays
        }
    }
}
