// Stand-in for the Mozc input engine's confirmation preference, which no registry serves: a
// preference that opens a dialog; the settings screen chooses the dialog by the key.
package com.zenvovan.keyboard.sdk.mozc.preference;

import android.content.Context;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

public class ConfirmDialogPreference extends DialogPreference {

    public ConfirmDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
