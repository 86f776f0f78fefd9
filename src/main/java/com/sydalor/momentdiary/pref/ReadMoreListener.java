package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The "read more" button of VersionPreference's dialog: closes the dialog and shows the version
 * information as a full screen (VersionInfoActivity).
 */
public class ReadMoreListener implements View.OnClickListener {

    private final VersionPreference preference;

    public ReadMoreListener(VersionPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        Context context = preference.getContext();
        if (preference.getDialog() != null) {
            preference.getDialog().dismiss();
        }
        context.startActivity(new Intent(context, VersionInfoActivity.class));
    }
}
