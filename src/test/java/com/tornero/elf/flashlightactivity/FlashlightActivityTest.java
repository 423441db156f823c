/*
 * Checks the day screen for door 12. A touch hides the flashlight and places a beam, and holding
 * the beam on the lamp long enough reveals the switch. The switch lights the room, plays its sound
 * and completes the door. A click on the lit room hides it, and a second switch click leads to the
 * success overlay 4000 ms later. Back fades out to the doors screen.
 */
package com.tornero.elf.flashlightactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tornero.elf.AppTest;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.giant.R;

import java.util.List;

import org.junit.Test;

public class FlashlightActivityTest extends AppTest {

    /**
     * Finds a view by its string tag anywhere under the stage.
     */
    private static View tagged(ViewGroup stage, String tag) {
        return stage.findViewWithTag(tag);
    }

    /**
     * The beam is found by type: the first FlashlightView child of the stage.
     */
    private static FlashlightView beam(ViewGroup stage) {
        for (int i = 0; i < stage.getChildCount(); i++) {
            if (stage.getChildAt(i) instanceof FlashlightView) {
                return (FlashlightView) stage.getChildAt(i);
            }
        }
        throw new AssertionError("no beam");
    }

    /** The colour that the stage shows at a point, once laid out. */
    private static int pixel(View stage, int x, int y) {
        // Idling lets pending layout and redraws run before the stage is drawn into a bitmap, so
        // the pixel shows the latest touch.
        idle(20);
        Bitmap shot = Bitmap.createBitmap(stage.getWidth(), stage.getHeight(), Bitmap.Config.ARGB_8888);
        stage.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    @Test
    public void searchingTheLampShowsTheSwitchWhichLightsTheRoom() throws Exception {
        FlashlightActivity activity = startDay(FlashlightActivity.class, Door.Id.DOOR12);
        FrameLayout stage = activity.findViewById(R.id.rootFrameLayout);
        View flashlight = tagged(stage, "flashlight");
        View lightSwitch = tagged(stage, "brightlight");
        View litRoom = tagged(stage, "bgWithLight");
        assertEquals(View.VISIBLE, flashlight.getVisibility());

        touch(stage, MotionEvent.ACTION_DOWN, 900, 500);
        assertEquals(View.GONE, flashlight.getVisibility());
        FrameLayout.LayoutParams beamAt = (FrameLayout.LayoutParams) beam(stage).getLayoutParams();
        // A touch at 900,500 sets the beam's margins to 500 and 50, 400 left of and 450 above the
        // touch.
        assertEquals(500, beamAt.leftMargin);
        assertEquals(50, beamAt.topMargin);
        // The colour under this first touch is the reference for the room.
        int room = pixel(stage, 900, 500);

        // Nine moves to the same point, each after a 70 ms real sleep, keep the beam on the lamp
        // without yet revealing the switch.
        for (int i = 0; i < 9; i++) {
            Thread.sleep(70);
            touch(stage, MotionEvent.ACTION_MOVE, 180, 700);
        }
        // At 176,706 the stage differs from the reference colour, so the beam shows the lamp
        // there.
        assertNotEquals("the beam shows the lamp", room, pixel(stage, 176, 706));
        assertEquals(View.INVISIBLE, lightSwitch.getVisibility());
        Thread.sleep(70);
        // The tenth move, after about 700 ms of sleeps in all, reveals the switch.
        touch(stage, MotionEvent.ACTION_MOVE, 180, 700);
        assertEquals(View.VISIBLE, lightSwitch.getVisibility());

        lightSwitch.performClick();
        assertEquals(View.VISIBLE, litRoom.getVisibility());
        // Only the snore and switch sounds have started, in that order.
        assertEquals(List.of(R.raw.snore, R.raw.lightswitch), sounds());
        // Clicking the switch stores the door as completed.
        assertEquals(Door.State.COMPLETED, new DoorsTable(activity).getDoors().get(Door.Id.DOOR12).getState());
        litRoom.performClick();
        // Clicking the lit room hides it again before the second switch click.
        assertEquals(View.INVISIBLE, litRoom.getVisibility());
        lightSwitch.performClick();
        assertSuccessAfter(activity, 4000);
    }

    @Test
    public void backFadesOutToTheDoors() {
        FlashlightActivity activity = startDay(FlashlightActivity.class, Door.Id.DOOR12);
        assertBackFadesOutToTheDoors(activity);
    }
}
