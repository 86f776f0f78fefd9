package com.sydalor.momentdiary.activities;

import android.content.DialogInterface;

/**
 * Cancel on the "send to the cloud" dialog of CalendarActivity.
 */
class CloudCancelListener implements DialogInterface.OnClickListener {

    private final CalendarActivity activity;

    CloudCancelListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
