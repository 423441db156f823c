/*
 * Handles the reminder alarms. When one fires on a December day whose door is untouched, it builds
 * the morning or afternoon text from string resources with today's door number filled in, and
 * posts it through NotificationBoss. Whatever the outcome, it then has NotificationBoss rebuild
 * the alarm schedule, which keeps the daily chain going.
 */
package com.tornero.elf.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;

import java.util.Calendar;
import java.util.Map;

import net.selvalix.androidshared.R;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * These action strings are all that tells the two alarm PendingIntents apart; NotificationBoss
     * uses them both to set and to cancel.
     */
    public static final String NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION = "com.tornero.elf.notify_next_day";
    public static final String NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION = "com.tornero.elf.notify_later_same_day";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The notification shows only on a December day whose door is still untouched. The alarms
        // are rescheduled either way.
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER && doorForTodayIsStillUntouched(context)) {
            // Any other action posts nothing but still reschedules.
            if (intent.getAction().equals(NOTIFICATION_RECEIVER_NEXT_DAY_INTENT_ACTION)) {
                onNextDayAlertRecieve(context);
            }
            else if (intent.getAction().equals(NOTIFICATION_RECEIVER_LATER_THAT_DAY_INTENT_ACTION)) {
                onLaterOnSameDayAlertRecieve(context);
            }
        }

        new NotificationBoss(context).scheduleAlertsForNewNotifications();
    }

    private boolean doorForTodayIsStillUntouched(Context context) {
        // Stays false on any failure: no door id for today's number, no map entry (the
        // NullPointerException is caught), or an error reading the table.
        boolean isUntouched = false;

        try {
            int dayInDecemberCount = Door.getDoorNumberForToday();
            Door.Id doorId = Door.Id.getForDecemberDay(dayInDecemberCount);
            if(doorId != null) {
                DoorsTable table = new DoorsTable(context);
                Map<Door.Id, Door> allDoors = table.getDoors();
                Door todaysDoor = allDoors.get(doorId);

                if(todaysDoor.is(Door.State.UNTOUCHED)) {
                    isUntouched = true;
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return isUntouched;
    }

    private void onNextDayAlertRecieve(Context context) {
        Resources res = context.getResources();

        int number = Door.getDoorNumberForToday();
        String ticker = res.getString(R.string.notification_ticker_morning);
        String title = res.getString(R.string.notification_title_morning);
        String content = res.getString(R.string.notification_content_morning);
        ticker = insertX(number, ticker);
        title = insertX(number, title);
        content = insertX(number, content);

        // The ticker resource id doubles as the notification id, so cancelAnyActiveNotifications
        // can remove it and a second morning alert replaces the first.
        NotificationBoss.showNotificationForDoorsActivity(context, ticker, title, content,
                R.string.notification_ticker_morning);
    }

    private String insertX(int x, String s) {
        // Replaces every literal {x}, e.g. x = 5 turns "Door {x}" into "Door 5"; text without {x}
        // comes back unchanged.
        return s.replace("{x}", String.valueOf(x));
    }

    private void onLaterOnSameDayAlertRecieve(Context context) {
        Resources res = context.getResources();

        int number = Door.getDoorNumberForToday();
        String ticker = res.getString(R.string.notification_ticker_after);
        String title = res.getString(R.string.notification_title_after);
        String content = res.getString(R.string.notification_content_after);
        ticker = insertX(number, ticker);
        title = insertX(number, title);
        content = insertX(number, content);

        // A separate id lets a morning and an afternoon notification be shown at the same time.
        NotificationBoss.showNotificationForDoorsActivity(context, ticker, title, content,
                R.string.notification_ticker_after);
    }
}
