package com.sydalor.momentdiary.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sydalor.momentdiary.R;

/**
 * CloudService finished: CalendarActivity stops its cloud spinner and shows the synced diaries.
 */
class CloudDoneReceiver extends BroadcastReceiver {

    private final CalendarActivity activity;

    CloudDoneReceiver(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        View progressBar = activity.findViewById(R.id.progressbar_cloud);
        View button = activity.findViewById(R.id.button_cloud);
        if (progressBar != null && button != null) {
            progressBar.setVisibility(View.INVISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setClickable(true);
        }
        activity.refreshDiaryList();
    }
}
