/*
 * Drives the doors screen at dates fixed by Today to check which doors open. A due door is stored
 * as OPENED and starts its day screen after a delay, while an already opened door starts its
 * screen directly. A door after an untouched one is refused with a toast, and a door ahead of its
 * date gets a dialog that leads on to Wikipedia. The date rule alone is then checked at the
 * season's edges through the activity's private DoorsBoss.
 */
package com.tornero.elf.doorsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.tornero.elf.AppTest;
import com.tornero.elf.Today;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.puzzleactivity.PuzzleActivity;
import com.tornero.elf.scratchingactivity.ScratchingActivity;
import com.tornero.giant.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DoorOpeningTest extends AppTest {

    @Test
    public void anAllowedDoorOpensIsSavedAndStartsItsDayScreen() {
        // Fixes the clock at 10:30 on December 12, and try-with-resources restores the real
        // Calendar afterwards.
        try (Today today = Today.is(Calendar.DECEMBER, 12, 10)) {
            DoorsActivity activity = startDoors();
            // On this date the pre-calendar countdown overlay stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.preCountdownRoot).getVisibility());
            doorView(activity, Door.Id.DOOR1).performClick();
            // The state is stored at the click, before any screen starts.
            assertEquals(Door.State.OPENED, new DoorsTable(activity).getDoors().get(Door.Id.DOOR1).getState());
            // No screen has started yet. The day screen follows after a delay that 2000 ms of
            // idling covers.
            assertNull(nextStarted(activity));
            idle(2000);
            Intent started = nextStarted(activity);
            assertEquals(ScratchingActivity.class.getName(), started.getComponent().getClassName());
            // The day screen learns its door from the intent data akal:DOOR1.
            assertEquals("akal:DOOR1", started.getDataString());
            // The doors screen finishes once it hands over.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void anOpenedDoorGoesStraightToItsDayScreen() {
        try (Today today = Today.is(Calendar.DECEMBER, 12, 10)) {
            // With DOOR1 completed and DOOR2 opened, neither the order rule nor the date rule
            // stops DOOR2.
            store(Door.Id.DOOR1, Door.State.COMPLETED);
            store(Door.Id.DOOR2, Door.State.OPENED);
            DoorsActivity activity = startDoors();
            doorView(activity, Door.Id.DOOR2).performClick();
            // An opened door needs only 1000 ms of idling before its day screen, here a
            // PuzzleActivity, starts.
            idle(1000);
            Intent started = nextStarted(activity);
            assertEquals(PuzzleActivity.class.getName(), started.getComponent().getClassName());
            // The scheme-specific part of the data holds only the door name.
            assertEquals("DOOR2", started.getData().getSchemeSpecificPart());
        }
    }

    @Test
    public void aDoorAfterAnUntouchedOneAsksForThePreviousDoor() {
        try (Today today = Today.is(Calendar.DECEMBER, 12, 10)) {
            DoorsActivity activity = startDoors();
            // DOOR1 is still untouched, so DOOR3 and DOOR5 are refused although their dates have
            // passed, and nothing is stored.
            doorView(activity, Door.Id.DOOR3).performClick();
            assertEquals("Please open the previous door first.", ShadowToast.getTextOfLatestToast());
            doorView(activity, Door.Id.DOOR5).performClick();
            assertEquals("Please open the previous door first.", ShadowToast.getTextOfLatestToast());
            assertEquals(Door.State.UNTOUCHED, new DoorsTable(activity).getDoors().get(Door.Id.DOOR3).getState());
        }
    }

    @Test
    public void aDoorBeforeItsDayExplainsWhyAndLinksToWikipedia() {
        try (Today today = Today.is(Calendar.DECEMBER, 12, 10)) {
            DoorsActivity activity = startDoors();
            // DOOR13 is one day ahead of December 12, so the dialog names its date.
            doorView(activity, Door.Id.DOOR13).performClick();
            AlertDialog tooSoon = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Patience! This door opens on December 13.", shadowOf(tooSoon).getMessage().toString());

            // The neutral button leads to a second dialog, and that dialog's positive button
            // starts a view intent for the Wikipedia page.
            tooSoon.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle(100);
            AlertDialog moreInfo = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(moreInfo).getMessage().toString().startsWith("An Advent calendar counts"));
            moreInfo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            Intent browser = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://en.wikipedia.org/wiki/Advent_calendar", browser.getDataString());
        }
    }

    @Test
    public void theDateRefusesDoorsBeforeDecemberAndAllowsThemAfterChristmasEve() {
        // The boss is taken from a started screen and then asked about the date alone, under a
        // different fixed moment each time.
        DoorsBoss boss = boss(startDoors());
        try (Today today = Today.is(Calendar.NOVEMBER, 30, 23)) {
            // At 23:30 on November 30 even DOOR4 is refused.
            assertFalse(boss.canDoorBeOpenedBasedOnDate(Door.Id.DOOR4));
        }
        try (Today today = Today.is(Calendar.DECEMBER, 4, 0)) {
            // On December 4, DOOR4 is due and DOOR5, one day ahead, is not.
            assertTrue(boss.canDoorBeOpenedBasedOnDate(Door.Id.DOOR4));
            assertFalse(boss.canDoorBeOpenedBasedOnDate(Door.Id.DOOR5));
        }
        try (Today today = Today.is(Calendar.DECEMBER, 25, 1)) {
            // On December 25 the last door is still allowed.
            assertTrue(boss.canDoorBeOpenedBasedOnDate(Door.Id.DOOR24));
        }
    }

    /**
     * Reads the private field by name, so renaming doorsBoss turns every use of this helper into
     * an AssertionError.
     */
    static DoorsBoss boss(DoorsActivity activity) {
        try {
            java.lang.reflect.Field field = DoorsActivity.class.getDeclaredField("doorsBoss");
            field.setAccessible(true);
            return (DoorsBoss) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
