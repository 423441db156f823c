/*
 * Checks reminder alarms and notifications under a fixed date. scheduled() reads every alarm the
 * alarm-service shadow holds and renders each as "action day HH:MM". Tests drive the doors screen,
 * TimeChangeReceiver and NotificationReceiver, then compare the notifications posted and the
 * rendered alarm list. Together they cover the season window, the morning and afternoon reminder
 * texts, and the case where no reminder is posted once today's door is open.
 */
package com.tornero.elf.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tornero.elf.AppTest;
import com.tornero.elf.Today;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.doorsactivity.DoorsActivity;
import com.tornero.giant.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class RemindersTest extends AppTest {

    /**
     * Both the alarm and the notification services are looked up from this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private List<String> scheduled() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<String> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The trigger time is turned into local day, hour and minute. The intent saved in the
            // alarm's PendingIntent gives the action, which tells the same-day reminder from the
            // next-day one.
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            result.add(String.format("%s %d %02d:%02d", intent.getAction(), at.get(Calendar.DAY_OF_MONTH),
                    at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        }
        // Natural String order sorts by action first, so the list is the same whatever order the
        // alarms were set in. For example, "…notify_later_same_day 12 17:01" comes before
        // "…notify_next_day 13 07:00".
        result.sort(null);
        return result;
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startingTheAppClearsTheRemindersAndSchedulesTheNextOnes() {
        try (Today today = Today.is(Calendar.DECEMBER, 12, 10)) {
            // Two reminders are posted under the ticker ids before the start. Starting the doors
            // screen must cancel both and set both alarms, 17:01 today and 07:00 tomorrow.
            notifications().notify(R.string.notification_ticker_morning, new Notification());
            notifications().notify(R.string.notification_ticker_after, new Notification());
            startDoors();
            assertEquals(0, shadowOf(notifications()).size());
            assertEquals(List.of("com.tornero.elf.notify_later_same_day 12 17:01",
                    "com.tornero.elf.notify_next_day 13 07:00"), scheduled());
        }
    }

    @Test
    public void remindersAreOnlyScheduledFromNovember30ToDecember23() {
        // On November 30 only the next morning, 07:00 on December 1, is set.
        try (Today today = Today.is(Calendar.NOVEMBER, 30, 18)) {
            new TimeChangeReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
            assertEquals(List.of("com.tornero.elf.notify_next_day 1 07:00"), scheduled());
        }
        // The next_day action can also fire on the same day: at hour 6 on December 5 it is set for
        // 08:01 that day.
        try (Today today = Today.is(Calendar.DECEMBER, 5, 6)) {
            new TimeChangeReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
            assertEquals(List.of("com.tornero.elf.notify_next_day 5 08:01"), scheduled());
        }
        // On December 24 and on November 29 nothing is set; these are the edges of the window.
        try (Today today = Today.is(Calendar.DECEMBER, 24, 10)) {
            new TimeChangeReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
            assertEquals(List.of(), scheduled());
        }
        try (Today today = Today.is(Calendar.NOVEMBER, 29, 10)) {
            new TimeChangeReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
            assertEquals(List.of(), scheduled());
        }
    }

    @Test
    public void theReminderNamesTodaysDoorAndOpensTheCalendar() {
        try (Today today = Today.is(Calendar.DECEMBER, 12, 8)) {
            // The morning reminder names door 12, its tap intent opens DoorsActivity, and handling
            // it sets both alarms again.
            new NotificationReceiver().onReceive(context, new Intent(NotificationReceiver.NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION));
            Notification morning = shadowOf(notifications()).getNotification(R.string.notification_ticker_morning);
            assertEquals("Door 12 is waiting for you!", morning.tickerText.toString());
            assertEquals("Good morning!", shadowOf(morning).getContentTitle().toString());
            assertEquals("Today you can open door 12 of your Advent calendar.", shadowOf(morning).getContentText().toString());
            Intent tap = shadowOf(morning.contentIntent).getSavedIntent();
            assertEquals(DoorsActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals(List.of("com.tornero.elf.notify_later_same_day 12 17:01",
                    "com.tornero.elf.notify_next_day 13 07:00"), scheduled());
        }
        try (Today today = Today.is(Calendar.DECEMBER, 12, 17)) {
            new NotificationReceiver().onReceive(context, new Intent(NotificationReceiver.NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION));
            Notification later = shadowOf(notifications()).getNotification(R.string.notification_ticker_after);
            assertEquals("You have not opened door 12 yet today.", shadowOf(later).getContentText().toString());
        }
        // On December 24 the morning reminder is still posted, but no further alarm follows.
        try (Today today = Today.is(Calendar.DECEMBER, 24, 7)) {
            new NotificationReceiver().onReceive(context, new Intent(NotificationReceiver.NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION));
            Notification lastDay = shadowOf(notifications()).getNotification(R.string.notification_ticker_morning);
            assertEquals("Door 24 is waiting for you!", lastDay.tickerText.toString());
            assertEquals(List.of(), scheduled());
        }
    }

    @Test
    public void noReminderOnceTodaysDoorIsOpen() {
        try (Today today = Today.is(Calendar.DECEMBER, 12, 17)) {
            // With door 12 stored as OPENED, the afternoon reminder posts nothing, but the next
            // morning's alarm is still set.
            store(Door.Id.DOOR12, Door.State.OPENED);
            new NotificationReceiver().onReceive(context, new Intent(NotificationReceiver.NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION));
            assertEquals(0, shadowOf(notifications()).size());
            assertEquals(List.of("com.tornero.elf.notify_next_day 13 07:00"), scheduled());
        }
    }
}
