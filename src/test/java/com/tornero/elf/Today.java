package com.tornero.elf;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Makes Calendar.getInstance() answer a fixed moment in this year, for the code under test on
 * this thread, until closed.
 */
public final class Today implements AutoCloseable {

    private final MockedStatic<Calendar> calendar;

    private Today(final long millis) {
        // CALLS_REAL_METHODS leaves the other static Calendar methods real; only getInstance is
        // stubbed.
        calendar = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
        // Mockito's static mock applies to this thread only.
        calendar.when(Calendar::getInstance).thenAnswer(invocation -> {
            // Each call returns a new calendar, so callers may change it freely.
            Calendar now = new GregorianCalendar();
            now.setTimeInMillis(millis);
            return now;
        });
    }

    /** month is Calendar's zero-based month, e.g. Calendar.DECEMBER. */
    public static Today is(int month, int day, int hour) {
        Calendar at = new GregorianCalendar();
        // Minute 30 keeps the moment away from hour edges. The year is the current one.
        at.set(at.get(Calendar.YEAR), month, day, hour, 30, 0);
        return new Today(at.getTimeInMillis());
    }

    @Override
    public void close() {
        calendar.close();
    }
}
