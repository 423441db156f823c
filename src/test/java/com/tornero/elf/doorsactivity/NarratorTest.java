/*
 * Checks the narrator panel that the first start of the doors screen opens. The story here has two
 * pages, and arrows page between them. An exit shows only on the last page and closes the panel,
 * and the story button reopens it at the first page. Taps on the text advance a page, and a tap on
 * the last page closes the panel.
 */
package com.tornero.elf.doorsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tornero.elf.AppTest;
import com.tornero.giant.R;

import org.junit.Test;

public class NarratorTest extends AppTest {

    @Test
    public void arrowsPageTheStoryAndTheExitClosesIt() {
        DoorsActivity activity = DoorOpeningTest.startDoors();
        View panel = activity.findViewById(R.id.narratorContainer);
        TextView text = activity.findViewById(R.id.narratorTextView);
        View left = activity.findViewById(R.id.leftArrowView);
        View right = activity.findViewById(R.id.rightArrowView);
        View exit = activity.findViewById(R.id.exitView);

        // On the first page only the right arrow shows.
        assertArrows(left, View.GONE, right, View.VISIBLE, exit, View.GONE);
        right.performClick();
        assertTrue(text.getText().toString().startsWith("Open one door each day"));
        // On the second page the right arrow hides and the exit appears, so this story has two
        // pages.
        assertArrows(left, View.VISIBLE, right, View.GONE, exit, View.VISIBLE);
        left.performClick();
        assertTrue(text.getText().toString().startsWith("Welcome"));
        right.performClick();
        exit.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Reopening restarts at the welcome page with the first page's arrow state.
        activity.findViewById(R.id.storyAgainButton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(text.getText().toString().startsWith("Welcome"));
        assertArrows(left, View.GONE, right, View.VISIBLE, exit, View.GONE);
    }

    @Test
    public void aTapOnTheTextAdvancesAndOnTheLastParagraphCloses() {
        DoorsActivity activity = DoorOpeningTest.startDoors();
        TextView text = activity.findViewById(R.id.narratorTextView);
        text.performClick();
        assertTrue(text.getText().toString().startsWith("Open one door each day"));
        // A tap on the last page closes the panel instead of advancing.
        text.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.narratorContainer).getVisibility());
    }

    /**
     * Checks all three controls together, so each page's whole navigation state is fixed.
     */
    private static void assertArrows(View left, int leftVisibility, View right, int rightVisibility,
                                     View exit, int exitVisibility) {
        assertEquals(leftVisibility, left.getVisibility());
        assertEquals(rightVisibility, right.getVisibility());
        assertEquals(exitVisibility, exit.getVisibility());
    }
}
