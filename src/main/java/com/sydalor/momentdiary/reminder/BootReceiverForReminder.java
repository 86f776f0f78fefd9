/*
 * Re-arms the reminder alarms on each broadcast if the reminder is on, since AlarmManager alarms
 * do not survive a reboot.
 */
package com.sydalor.momentdiary.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiverForReminder extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        ReminderManager.setReminderIfReminderIsOn(context);
    }
}
