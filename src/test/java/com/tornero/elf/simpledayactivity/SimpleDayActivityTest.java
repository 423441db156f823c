/*
 * Starts day twelve in SimpleDayActivity and checks that the stage holds four layers: the untagged
 * background first, with the tagged light layers above it. It then checks that back finishes the
 * activity without starting another screen.
 */
package com.tornero.elf.simpledayactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.tornero.elf.AppTest;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.giant.R;

import org.junit.Test;

public class SimpleDayActivityTest extends AppTest {

    @Test
    public void showsTheDoorsSceneBackgroundUnderForegroundAndBackClosesIt() {
        SimpleDayActivity activity = startDay(SimpleDayActivity.class, Door.Id.DOOR12);
        ViewGroup stage = activity.findViewById(R.id.rootFrameLayout);
        assertEquals(4, stage.getChildCount());
        assertEquals(null, stage.getChildAt(0).getTag());
        assertEquals("flashlight", stage.getChildAt(1).getTag());
        assertEquals("brightlight", stage.getChildAt(3).getTag());

        activity.onBackPressed();
        // The back transition needs time to run before the activity reports that it is finishing.
        idle(1000);
        assertTrue(activity.isFinishing());
        assertNull(nextStarted(activity));
    }
}
