// Stand-in for the Mozc input engine's utilities, which no registry serves: only the debug check.
package com.zenvovan.keyboard.sdk.mozc;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class MozcUtil {

    private MozcUtil() {}

    /**
     * True for a debuggable build of the app.
     */
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
