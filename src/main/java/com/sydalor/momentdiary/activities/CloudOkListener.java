package com.sydalor.momentdiary.activities;

import android.content.DialogInterface;

/**
 * OK on the "send to the cloud" dialog of CalendarActivity: starts the cloud sync chain.
 */
class CloudOkListener implements DialogInterface.OnClickListener {

    private final CalendarActivity activity;

    CloudOkListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CalendarActivity.startCloudSync(activity);
    }
}
