package com.sydalor.momentdiary.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.sydalor.momentdiary.billing.JoinSubscriptionActivity;

/**
 * "Buy" on the "send to the cloud" dialog of CalendarActivity: opens the subscription screen.
 */
class CloudBuyListener implements DialogInterface.OnClickListener {

    private final CalendarActivity activity;

    CloudBuyListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(activity, JoinSubscriptionActivity.class));
    }
}
