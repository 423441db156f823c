/*
 * Drives the scratching screen through the AppTest helpers (startDay, store, touch, idle, sounds)
 * and judges it from outside. It counts the running frame animations on the stage and reads the
 * door's state back from DoorsTable. The tests cover scratching door one to completion, door 21's
 * takeoff sound, door 23's snowfall on the first touch, and the fade out on back.
 */
package com.tornero.elf.scratchingactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornero.elf.AppTest;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.giant.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScratchingActivityTest extends AppTest {

    /** The stage's views that show a running frame animation. */
    static List<ImageView> runningAnimations(View activityView) {
        // Only direct children of rootFrameLayout are checked, so an image nested deeper in the
        // stage is never counted.
        List<ImageView> running = new ArrayList<>();
        ViewGroup stage = activityView.findViewById(R.id.rootFrameLayout);
        for (int i = 0; i < stage.getChildCount(); i++) {
            View child = stage.getChildAt(i);
            // A static image, or an AnimationDrawable that is stopped or not yet started, is
            // skipped.
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof AnimationDrawable
                    && ((AnimationDrawable) ((ImageView) child).getDrawable()).isRunning()) {
                running.add((ImageView) child);
            }
        }
        return running;
    }

    private static void scratchRows(View stage, int fromY, int toY) {
        // Each row is one horizontal stroke from x 340 to 940, and rows are 30 px apart; for
        // example, 160 to 300 scratches rows 160, 190, 220, 250 and 280, which is five strokes.
        for (int y = fromY; y < toY; y += 30) {
            touch(stage, MotionEvent.ACTION_DOWN, 340, y);
            touch(stage, MotionEvent.ACTION_MOVE, 940, y);
            touch(stage, MotionEvent.ACTION_UP, 940, y);
        }
    }

    private static Door.State stateOf(Door.Id id) {
        // A new DoorsTable is built on each call, so the state comes from what was stored, not
        // from the activity's own copy.
        return new DoorsTable(org.robolectric.RuntimeEnvironment.getApplication()).getDoors().get(id).getState();
    }

    @Test
    public void scratchingDoorOneFreeCompletesItAndShowsTheSuccess() {
        // The door is stored as opened before the day starts, so the test can watch it move from
        // OPENED to COMPLETED.
        store(Door.Id.DOOR1, Door.State.OPENED);
        ScratchingActivity activity = startDay(ScratchingActivity.class, Door.Id.DOOR1);
        View decor = activity.getWindow().getDecorView();
        assertTrue(((TextView) activity.findViewById(R.id.narratorTextView)).getText().toString().startsWith("Santa's letter"));
        assertEquals("the writing feather moves", 1, runningAnimations(decor).size());

        View stage = activity.findViewById(R.id.rootFrameLayout);
        scratchRows(stage, 160, 300);
        // Five rows are not enough to complete the door.
        assertEquals(Door.State.OPENED, stateOf(Door.Id.DOOR1));
        scratchRows(stage, 300, 600);
        // Ten more rows, from 300 to 570, complete the door.
        assertEquals(Door.State.COMPLETED, stateOf(Door.Id.DOOR1));
        assertEquals("the success animation joins the feather", 2, runningAnimations(decor).size());

        assertSuccessAfter(activity, 3000);
    }

    @Test
    public void doorTwentyOneTakesOffWithItsPropeller() {
        ScratchingActivity activity = startDay(ScratchingActivity.class, Door.Id.DOOR21);
        assertEquals(1, runningAnimations(activity.getWindow().getDecorView()).size());
        assertEquals(List.of(R.raw.takeoff), sounds());
    }

    @Test
    public void doorTwentyThreeLetsTheSnowFallOnTheFirstTouch() {
        ScratchingActivity activity = startDay(ScratchingActivity.class, Door.Id.DOOR23);
        View decor = activity.getWindow().getDecorView();
        // Before any touch there are no running animations, so the six counted below all come from
        // the touch.
        assertEquals(0, runningAnimations(decor).size());
        touch(activity.findViewById(R.id.rootFrameLayout), MotionEvent.ACTION_DOWN, 400, 200);
        idle(1500);
        List<ImageView> flakes = runningAnimations(decor);
        assertEquals(6, flakes.size());
        for (ImageView flake : flakes) {
            // The flakes had 1500 ms to fall, so each one must now sit more than 20 px down the
            // stage.
            assertTrue("a flake fell: " + flake.getTop(), flake.getTop() > 20);
        }
    }

    @Test
    public void backFadesOutToTheDoors() {
        ScratchingActivity activity = startDay(ScratchingActivity.class, Door.Id.DOOR1);
        assertBackFadesOutToTheDoors(activity);
    }
}
