/*
 * Checks the doors screen before December. A countdown overlay shows the days until the calendar
 * starts and until Christmas. Three taps on the overlay step through two hints and then open door
 * 1. Doors past the first three stay shut while the overlay shows.
 */
package com.tornero.elf.doorsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tornero.elf.AppTest;
import com.tornero.elf.Today;
import com.tornero.elf.db.DoorsTable;
import com.tornero.giant.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PreCountdownTest extends AppTest {

    @Test
    public void countdownShowsBothNumbersBeforeTheCalendarStarts() {
        try (Today today = Today.is(Calendar.NOVEMBER, 20, 10)) {
            DoorsActivity activity = startDoors();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.preCountdownRoot).getVisibility());
            String text = ((TextView) activity.findViewById(R.id.preCountdownCountdownTextView)).getText().toString();
            // At 10:30 on November 20 the text is expected to give 11 days to the calendar start
            // and 34 to Christmas.
            assertTrue(text, text.contains("starts in 11 days") && text.contains("Christmas is in 34 days"));
        }
    }

    @Test
    public void threeTapsStepThroughTheHintsAndOpenDoorOne() {
        try (Today today = Today.is(Calendar.NOVEMBER, 20, 10)) {
            DoorsActivity activity = startDoors();
            View overlay = activity.findViewById(R.id.preCountdownRoot);
            TextView hint = activity.findViewById(R.id.preCountdownKeyHintTextView);

            // The first tap shows the hint with its opening text.
            overlay.performClick();
            assertEquals(View.VISIBLE, hint.getVisibility());
            assertTrue(hint.getText().toString().startsWith("The calendar has not started yet"));
            overlay.performClick();
            // The second tap changes the hint to the final prompt.
            assertEquals("Tap once more to open door 1!", hint.getText().toString());
            overlay.performClick();
            assertEquals(View.GONE, hint.getVisibility());
            // The third tap hides the hint and stores door 1 as opened, although its date has not
            // come.
            assertEquals(Door.State.OPENED, new DoorsTable(activity).getDoors().get(Door.Id.DOOR1).getState());
        }
    }

    @Test
    public void laterDoorsWaitForTheCalendarWhileTheCountdownShows() {
        try (Today today = Today.is(Calendar.NOVEMBER, 20, 10)) {
            for (Door.Id id : new Door.Id[] {Door.Id.DOOR1, Door.Id.DOOR2, Door.Id.DOOR3}) {
                // Doors 1 to 3 are completed, so the order rule cannot refuse DOOR4 and only the
                // pre-calendar limit is tested.
                store(id, Door.State.COMPLETED);
            }
            DoorsActivity activity = startDoors();
            assertTrue(activity.findViewById(R.id.preCountdownRoot).getVisibility() == View.VISIBLE);
            doorView(activity, Door.Id.DOOR4).performClick();
            assertEquals("Only the first three doors open before the calendar starts.", ShadowToast.getTextOfLatestToast());
            // The refused door stays untouched in the table.
            assertEquals(Door.State.UNTOUCHED, new DoorsTable(activity).getDoors().get(Door.Id.DOOR4).getState());
        }
    }
}
