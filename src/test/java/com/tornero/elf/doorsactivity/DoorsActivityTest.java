/*
 * Checks the very first start of the doors screen. After one second of idling there should be 24
 * door views on the stage, the narrator panel should show its welcome text, and every stored door
 * should be untouched.
 */
package com.tornero.elf.doorsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornero.elf.AppTest;
import com.tornero.elf.db.DoorsTable;
import com.tornero.giant.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DoorsActivityTest extends AppTest {

    @Test
    public void firstLaunchShowsUntouchedDoorsAndTheIntro() {
        DoorsActivity activity = Robolectric.buildActivity(DoorsActivity.class).setup().get();
        // The idle lets the screen's posted start-up work run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        FrameLayout stage = activity.findViewById(R.id.rootFrameLayout);
        int doorViews = 0;
        // Only children tagged with a Door are counted; other views on the stage are skipped.
        for (int i = 0; i < stage.getChildCount(); i++) {
            if (stage.getChildAt(i).getTag() instanceof Door) {
                doorViews++;
            }
        }
        assertEquals(24, doorViews);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.narratorContainer).getVisibility());
        TextView text = activity.findViewById(R.id.narratorTextView);
        assertTrue(text.getText().toString().startsWith("Welcome"));
        // A new DoorsTable reads what the first start stored.
        for (Door door : new DoorsTable(activity).getDoors().values()) {
            assertEquals(Door.State.UNTOUCHED, door.getState());
        }
    }
}
