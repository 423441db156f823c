/*
 * Exercises the drag-and-drop puzzle screen and provides helpers that PuzzleDoorsTest imports.
 * piece finds a view by its PuzzlePiece tag, drag moves it with touch events, tagged finds a stage
 * view by its string tag, and stateOf reads a door's stored state from DoorsTable. Tests check
 * snapping, the completed state, the success overlay, and which successes send the player to
 * MenuActivity for a rating, depending on the date and the Settings flags.
 */
package com.tornero.elf.puzzleactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tornero.elf.AppTest;
import com.tornero.elf.Settings;
import com.tornero.elf.Today;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.menuactivity.MenuActivity;
import com.tornero.elf.svg.PuzzlePiece;
import com.tornero.giant.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PuzzleActivityTest extends AppTest {

    static View piece(PuzzleActivity activity, String name) {
        // The match is on the view's tag rather than its id, comparing PuzzlePiece.name.
        return onStage(activity, tag -> tag instanceof PuzzlePiece && ((PuzzlePiece) tag).name.equals(name));
    }

    /** Drags the piece so that its top left corner ends at (left, top) of the stage, and drops it. */
    static void drag(PuzzleActivity activity, String name, int left, int top) {
        View view = piece(activity, name);
        int[] stage = new int[2];
        activity.findViewById(R.id.rootFrameLayout).getLocationOnScreen(stage);
        // The touch point is the piece's centre at its target spot: the stage's screen origin,
        // plus the wanted left and top, plus half the piece size. For example, with the stage at
        // 0, left 600 and a piece 100 wide, x is 650.
        float x = stage[0] + left + view.getWidth() / 2f;
        float y = stage[1] + top + view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        // Each idle(50) comes after a step so the move, and then the drop, are handled before the
        // next step.
        idle(50);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(50);
    }

    static View tagged(PuzzleActivity activity, String tag) {
        return activity.findViewById(R.id.rootFrameLayout).findViewWithTag(tag);
    }

    static Door.State stateOf(Door.Id id) {
        return new DoorsTable(RuntimeEnvironment.getApplication()).getDoors().get(id).getState();
    }

    @Test
    public void piecesDroppedNearTheirPlaceAreSnappedAndTheLastOneSolvesThePuzzle() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR3);
        drag(activity, "pieceA", 600, 420);
        View pieceA = piece(activity, "pieceA");
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) pieceA.getLayoutParams();
        // The variable at is read again after later drags, which relies on the piece's layout
        // params object being updated in place.
        assertEquals("dropped far away it stays where it was dropped", 600, at.leftMargin);

        // Dropped 60 px right of and below its place at (500, 300), the piece snaps there. Once
        // placed, a later drag leaves it in place, and the door stays UNTOUCHED until every piece
        // is placed.
        drag(activity, "pieceA", 560, 360);
        assertEquals("snapped to its place", 500, at.leftMargin);
        assertEquals(300, at.topMargin);
        drag(activity, "pieceA", 100, 100);
        assertEquals("a placed piece no longer moves", 500, at.leftMargin);
        assertEquals(Door.State.UNTOUCHED, stateOf(Door.Id.DOOR3));

        assertEquals(View.INVISIBLE, tagged(activity, "done").getVisibility());
        // Placing the last piece shows "done", hides "hint", stores COMPLETED, and the success
        // overlay follows after 2000 ms.
        drag(activity, "pieceB", 700, 300);
        assertEquals(View.VISIBLE, tagged(activity, "done").getVisibility());
        assertEquals(View.INVISIBLE, tagged(activity, "hint").getVisibility());
        assertEquals(Door.State.COMPLETED, stateOf(Door.Id.DOOR3));
        assertSuccessAfter(activity, 2000);
    }

    @Test
    public void afterSuccessOnDoorNineTheMenuAsksForARatingUntilThePlayerWasSentOnce() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR9);
        drag(activity, "pieceA", 500, 300);
        drag(activity, "pieceB", 700, 300);
        // 2100 ms passes the 2000 ms before the success overlay appears, so the imageContainer
        // click closes that overlay.
        idle(2100);
        activity.findViewById(R.id.imageContainer).performClick();
        Intent menu = nextStarted(activity);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra(MenuActivity.LAUNCHED_AFTER_TRAIN, false));

        // Once this flag is set, closing the success overlay again starts nothing.
        new Settings(activity).setFlag_userWasSentToRateActivity();
        activity.findViewById(R.id.successButton).performClick();
        activity.findViewById(R.id.imageContainer).performClick();
        assertNull(nextStarted(activity));
    }

    /** Solves door 3, 4 or 9 and closes its success overlay; gives what that starts. */
    private static Intent startedAfterClosingTheSuccess(Door.Id door) {
        PuzzleActivity activity = startDay(PuzzleActivity.class, door);
        if (door == Door.Id.DOOR4) {
            drag(activity, "rail1", 300, 420);
            drag(activity, "rail2", 700, 420);
            idle(11100);
        } else {
            drag(activity, "pieceA", 500, 300);
            drag(activity, "pieceB", 700, 300);
            idle(2100);
        }
        activity.findViewById(R.id.imageContainer).performClick();
        return nextStarted(activity);
    }

    @Test
    public void onlyDoorThreeInNovemberAndDoorFourBeforeDecemberTenthAskForARating() {
        // On December 12 neither door asks for a rating. Door 3 asks on November 28, and door 4
        // asks on December 9.
        try (Today today = Today.is(Calendar.DECEMBER, 12, 10)) {
            assertNull(startedAfterClosingTheSuccess(Door.Id.DOOR3));
            assertNull(startedAfterClosingTheSuccess(Door.Id.DOOR4));
        }
        try (Today today = Today.is(Calendar.NOVEMBER, 28, 10)) {
            assertNotNull(startedAfterClosingTheSuccess(Door.Id.DOOR3));
        }
        try (Today today = Today.is(Calendar.DECEMBER, 9, 10)) {
            assertNotNull(startedAfterClosingTheSuccess(Door.Id.DOOR4));
        }
    }

    @Test
    public void backFadesOutToTheDoors() {
        PuzzleActivity activity = startDay(PuzzleActivity.class, Door.Id.DOOR5);
        assertBackFadesOutToTheDoors(activity);
    }
}
