package com.sydalor.momentdiary.activities;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel of the tag edit dialog: closes it; the edited copy is dropped.
 */
class EditCancelListener implements View.OnClickListener {

    private final TagActivity activity;
    private final Dialog dialog;

    EditCancelListener(TagActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
