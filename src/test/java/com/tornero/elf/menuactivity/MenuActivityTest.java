/*
 * Drives the menu screen under Robolectric by clicking views by id and checking what results:
 * popup visibility and title, the intents the activity starts, and the rating flag kept in
 * Settings. The helper actionOf takes one popup from its opening button, through its action
 * button, to its exit button. It returns the intent the action started, so each test can check
 * that action on its own. The last test fixes the date with Today and counts app starts, showing
 * that the doors screen sends the player to the menu only once.
 */
package com.tornero.elf.menuactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.tornero.elf.AppTest;
import com.tornero.elf.Settings;
import com.tornero.elf.Today;
import com.tornero.elf.doorsactivity.DoorsActivity;
import com.tornero.giant.R;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuActivityTest extends AppTest {

    /**
     * setup() runs the activity through its lifecycle so its views exist before any click. The
     * intent carries start extras such as LAUNCHED_AFTER_TRAIN.
     */
    private static MenuActivity startMenu(Intent intent) {
        return Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
    }

    /**
     * The steps run in order: the popup must be visible with the expected title before its button
     * is clicked, and the exit click must hide it again so the next call starts from a closed
     * popup. The started intent is read only after the popup is closed.
     */
    private static Intent actionOf(MenuActivity menu, int button, String title) {
        menu.findViewById(button).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.popupRootView).getVisibility());
        assertEquals(title, ((TextView) menu.findViewById(R.id.popTitleTextView)).getText().toString());
        menu.findViewById(R.id.popButtonTextView).performClick();
        menu.findViewById(R.id.exitPopup).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.popupRootView).getVisibility());
        return nextStarted(menu);
    }

    @Test
    public void theMenuButtonAndTheMenuKeyOpenTheMenu() {
        // The on-screen button and the hardware menu key must each start the menu. nextStarted is
        // read after each one, so the second check sees its own intent.
        DoorsActivity doors = startDoors();
        doors.findViewById(R.id.menuButton).performClick();
        assertEquals(MenuActivity.class.getName(), nextStarted(doors).getComponent().getClassName());
        doors.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(MenuActivity.class.getName(), nextStarted(doors).getComponent().getClassName());
    }

    @Test
    public void eachPopupStartsItsAction() {
        MenuActivity menu = startMenu(new Intent());

        Intent rate = actionOf(menu, R.id.rateButton, "Do you like the elves?");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.tornero.giant", rate.getDataString());

        Intent share = actionOf(menu, R.id.shareButton, "Share");
        assertEquals("http://m.facebook.com/sharer.php?u=http://share.example/2?platform=google_play", share.getDataString());

        // About and Contact lead to the same feedback mail. The started intent carries the mail
        // intent in its EXTRA_INTENT extra, which is unwrapped before the subject and BCC are
        // checked.
        for (int button : new int[] {R.id.aboutButton, R.id.contactButton}) {
            Intent mail = actionOf(menu, button, button == R.id.aboutButton ? "About" : "Contact us")
                    .getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("Elf Advent Calendar feedback (Google Play)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        }

        Intent friends = actionOf(menu, R.id.emailButton, "Tell your friends").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(friends.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "here: http://market.android.com/details?id=com.tornero.elf&feature=email_from_app"));
        // Unlike the feedback mails, the friends mail has an empty BCC array. Going through the
        // rate popup from the menu button leaves the rate-screen flag unset.
        assertEquals(0, friends.getStringArrayExtra(Intent.EXTRA_BCC).length);
        assertFalse(new Settings(menu).getFlag_userWasForwardedToRateScreen());
    }

    @Test
    public void backClosesThePopupFirstThenLeaves() {
        MenuActivity menu = startMenu(new Intent());
        // The first back press only hides the open popup and does not finish the activity; only
        // the back button then finishes it.
        menu.findViewById(R.id.aboutButton).performClick();
        menu.onBackPressed();
        assertEquals(View.GONE, menu.findViewById(R.id.popupRootView).getVisibility());
        assertFalse(menu.isFinishing());
        menu.findViewById(R.id.backButton).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void startedAfterTheTrainItAsksForARatingAndRemembersIt() {
        // With LAUNCHED_AFTER_TRAIN set, the rate popup is already open at start with no click.
        // Following it sets the flag, unlike the menu-button path above.
        MenuActivity menu = startMenu(new Intent().putExtra(MenuActivity.LAUNCHED_AFTER_TRAIN, true));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.popupRootView).getVisibility());
        assertEquals("Do you like the elves?", ((TextView) menu.findViewById(R.id.popTitleTextView)).getText().toString());
        menu.findViewById(R.id.popButtonTextView).performClick();
        assertEquals("market://details?id=com.tornero.giant", nextStarted(menu).getDataString());
        assertTrue(new Settings(menu).getFlag_userWasForwardedToRateScreen());
    }

    @Test
    public void theFourthStartOnTheFirstOfTheMonthSendsThePlayerToTheMenuOnce() {
        // The try-with-resources block fixes the date to December 1 and restores the clock when it
        // closes.
        try (Today today = Today.is(Calendar.DECEMBER, 1, 10)) {
            Settings settings = new Settings(org.robolectric.RuntimeEnvironment.getApplication());
            // The two increments put the counter as if the app had started twice, so the first
            // startDoors here is the third start. The fourth start opens the menu and the fifth
            // does not.
            settings.incUsageCounter();
            settings.incUsageCounter();
            DoorsActivity third = startDoors();
            assertNull(nextStarted(third));
            DoorsActivity fourth = startDoors();
            assertEquals(MenuActivity.class.getName(), nextStarted(fourth).getComponent().getClassName());
            assertNull(nextStarted(startDoors()));
        }
    }
}
