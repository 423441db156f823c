/*
 * Rebuilds the reminder alarm schedule on any broadcast it receives, cancelling old alarms and
 * setting new ones.
 */
package com.tornero.elf.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationBoss(context).scheduleAlertsForNewNotifications();
    }
}
