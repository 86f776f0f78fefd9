package com.sydalor.momentdiary.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.sydalor.momentdiary.cloud.SelectCloudUserActivity;

/**
 * OK on CalendarActivity's "set up the cloud account" dialog: opens the account linking screen.
 */
class CloudDialogOkListener implements DialogInterface.OnClickListener {

    private final CalendarActivity activity;

    CloudDialogOkListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, SelectCloudUserActivity.class));
    }
}
