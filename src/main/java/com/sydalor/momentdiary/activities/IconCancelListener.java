package com.sydalor.momentdiary.activities;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the tag icon dialog: closes it and leaves the icon as it was.
 */
class IconCancelListener implements View.OnClickListener {

    private final TagActivity activity;
    private final Dialog dialog;

    IconCancelListener(TagActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
