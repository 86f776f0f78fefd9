package com.sydalor.momentdiary.activities;

import android.content.DialogInterface;

/**
 * Cancel on CalendarActivity's "set up the cloud account" dialog.
 */
class CloudDialogCancelListener implements DialogInterface.OnClickListener {

    private final CalendarActivity activity;

    CloudDialogCancelListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
