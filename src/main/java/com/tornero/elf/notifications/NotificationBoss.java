/*
 * Schedules and cancels the alarms behind the December door reminders, and posts or clears the
 * reminder notifications. scheduleAlertsForNewNotifications cancels both reminder alarms first.
 * Then, only while tomorrow is December 1st to 24th, it sets a 7:00 alarm for tomorrow and perhaps
 * one later today. Each alarm is a broadcast PendingIntent keyed by its action string.
 * NotificationReceiver handles these broadcasts and calls scheduleAlertsForNewNotifications again,
 * so the chain renews itself. The notification ids are the ticker string resource ids, which is
 * how cancelAnyActiveNotifications finds them.
 */
package com.tornero.elf.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tornero.elf.doorsactivity.DoorsActivity;

import java.util.Calendar;

import net.selvalix.androidshared.R;

public class NotificationBoss {

    private AlarmManager alarmManager;
    private final Context appContext;

    public NotificationBoss(Context appContext) {
        this.appContext = appContext;
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
    }

    public void scheduleAlertsForNewNotifications() {
        // Cancelling first keeps repeated calls from piling up alarms; outside the active window
        // nothing is left scheduled.
        cancelAllExistingAlertsFromThisApp();
        if( isInActiveCalendarTime()) {

            // Setting the hour before adding a day still lands on tomorrow, e.g. 23:40 on Dec 3
            // gives 7:00 on Dec 4.
            Calendar tommorrow = Calendar.getInstance();
            tommorrow.set(Calendar.HOUR_OF_DAY,7);
            tommorrow.set(Calendar.MINUTE,0);
            tommorrow.add(Calendar.DAY_OF_YEAR,1);
            long triggerAtTime = tommorrow.getTimeInMillis();
            String action = NotificationReceiver.NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION;
            scheduleNotificationAlarm(appContext, triggerAtTime, action);

            // The current hour picks at most one extra alarm for today: 8:01 before 8, 17:01 from
            // 8 through 16:59, and none from 17 on. E.g. at 10:30 the day gets a 17:01
            // later-that-day alarm plus tomorrow's 7:00.
            int hourInDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hourInDay < 8) {
                Calendar morningReminder = Calendar.getInstance();
                morningReminder.set(Calendar.HOUR_OF_DAY, 8);
                morningReminder.set(Calendar.MINUTE, 1);
                long morningReminderTime = morningReminder.getTimeInMillis();
                // This reuses the next-day action, so its PendingIntent equals the 7:00 one and
                // AlarmManager replaces that alarm. When 8:01 fires, the receiver reschedules and
                // sets a fresh 7:00 for the next day.
                action = NotificationReceiver.NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION;
                scheduleNotificationAlarm(appContext, morningReminderTime, action);
            } else if(hourInDay < 17) {
                Calendar afterNoonReminder = Calendar.getInstance();
                afterNoonReminder.set(Calendar.HOUR_OF_DAY, 17);
                afterNoonReminder.set(Calendar.MINUTE, 1);
                long afterNoonReminderTime = afterNoonReminder.getTimeInMillis();
                action = NotificationReceiver.NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION;
                scheduleNotificationAlarm(appContext,afterNoonReminderTime, action);
            }
        }
    }

    private void cancelAllExistingAlertsFromThisApp() {
        // cancel only matches if the PendingIntent is built exactly as in
        // scheduleNotificationAlarm, with the same action and request code 0.
        alarmManager.cancel(getPendingIntentForAction(appContext, NotificationReceiver.NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION));
        alarmManager.cancel(getPendingIntentForAction(appContext, NotificationReceiver.NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION));
    }

    /**
     * returns true if tomorrow is a day from the 1st to the 24th of December
     */
    static boolean isInActiveCalendarTime() {
        // E.g. on Nov 30 tomorrow is Dec 1, so true; on Dec 24 tomorrow is Dec 25, so false, and
        // scheduling stops.
        Calendar tommorrow = Calendar.getInstance();
        tommorrow.add(Calendar.DAY_OF_YEAR,1);
        return tommorrow.get(Calendar.MONTH) == Calendar.DECEMBER &&
                tommorrow.get(Calendar.DAY_OF_MONTH) <= 24;
    }

    private void scheduleNotificationAlarm(Context appContext, long triggerAtTime, String action) {
        PendingIntent pendingIntent = getPendingIntentForAction(appContext, action);
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, triggerAtTime, pendingIntent);
    }

    public static PendingIntent getPendingIntentForAction(Context appContext, String action) {
        // Intents that carry only an action compare equal per action, so each action maps to a
        // single PendingIntent.
        Intent intent = new Intent(action);
        final int flags = 1;
        return PendingIntent.getBroadcast(appContext, 0, intent, flags);
    }

    public static void showNotificationForDoorsActivity(Context context,
                                                        CharSequence tickerText,
                                                        CharSequence contentTitle,
                                                        CharSequence contentText,
                                                        int id) {

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notiManager = (NotificationManager) context.getSystemService(ns);

        long when = System.currentTimeMillis();

        int icon = R.drawable.icon;
        Notification notification = new Notification(icon, tickerText, when);

        notification.defaults |= Notification.DEFAULT_LIGHTS;

        Intent intentToLaunchDoorsActivity = new Intent(context, DoorsActivity.class);

        int flags = 0;
        PendingIntent clickOnNotificationIntent = PendingIntent.getActivity(context, 0,
                intentToLaunchDoorsActivity,
                flags);

        notification.setLatestEventInfo(context, contentTitle, contentText, clickOnNotificationIntent);

        // Posting with an id that is already shown replaces that notification rather than adding
        // one.
        notiManager.notify(id, notification);
    }

    public void cancelAnyActiveNotifications() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notiManager = (NotificationManager) appContext.getSystemService(ns);
        notiManager.cancel(R.string.notification_ticker_morning);
        notiManager.cancel(R.string.notification_ticker_after);
    }
}
