/*
 * Counts days from today to December 24 of this year as a day-of-year difference, reported only
 * from October to December.
 */
package net.selvalix.utils;

import java.util.Calendar;

public class DateUtils {

    public static int getDaysUntilChristmas() {
        Calendar chrismas = Calendar.getInstance();
        chrismas.set(Calendar.MONTH, Calendar.DECEMBER);
        chrismas.set(Calendar.DATE, 24);
        return getDaysUntilDateInCurrentYear(chrismas);
    }

    public static int getDaysUntilDateInCurrentYear(Calendar targetDate) {
        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH);
        if (month == Calendar.DECEMBER || month == Calendar.NOVEMBER || month == Calendar.OCTOBER) {
            // Via getDaysUntilChristmas, Dec 20 gives 4; past the target the result turns
            // negative, Dec 25 giving -1.
            return targetDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR);
        }
        return 0;
    }

}
