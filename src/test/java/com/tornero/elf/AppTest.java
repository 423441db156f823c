package com.tornero.elf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tornero.elf.db.AkalDatabase;
import com.tornero.elf.db.DoorsTable;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.doorsactivity.DoorsActivity;
import com.tornero.giant.R;
import com.tornero.elf.puzzleactivity.DayActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts each test as a fresh install: the database helper that the app keeps for its whole
 * process is dropped, and the host knows every sound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshInstall() throws Exception {
        // The helper lives in a static field and would outlast the test. Clearing it makes the
        // next access build a new database in this test's application.
        Field database = AkalDatabase.class.getDeclaredField("singletonDatabase");
        database.setAccessible(true);
        database.set(null, null);
        // Every sound source reports a 1000 ms duration and no preparation delay, so any raw sound
        // can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The list is static and would keep players from earlier tests. Cleared here, sounds()
        // holds only this test's players.
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The raw sounds that the app has started, in order. */
    public static List<Integer> sounds() {
        List<Integer> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            sounds.add(player.getSourceResId());
        }
        return sounds;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts a day screen as the doors screen does, with data akal:DOORn, past its fade-in. */
    public static <T extends DayActivity> T startDay(Class<T> screen, Door.Id door) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // For DOOR1 the data is akal:DOOR1, as DoorOpeningTest expects from the doors screen.
        intent.setData(android.net.Uri.fromParts("akal", door.name(), ""));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // One second of idle time takes the screen past its fade-in before the test touches it.
        idle(1000);
        return activity;
    }

    public static DoorsActivity startDoors() {
        DoorsActivity activity = Robolectric.buildActivity(DoorsActivity.class).setup().get();
        idle(1000);
        return activity;
    }

    /** The view on the stage whose tag passes the test. */
    public static View onStage(Activity activity, Predicate<Object> tag) {
        FrameLayout stage = activity.findViewById(R.id.rootFrameLayout);
        for (int i = 0; i < stage.getChildCount(); i++) {
            if (tag.test(stage.getChildAt(i).getTag())) {
                return stage.getChildAt(i);
            }
        }
        // A missing view fails the test instead of returning null.
        throw new AssertionError("no such view on the stage");
    }

    public static View doorView(DoorsActivity activity, Door.Id id) {
        return onStage(activity, tag -> tag instanceof Door && ((Door) tag).getId() == id);
    }

    public static void store(Door.Id id, Door.State state) {
        Door door = Door.fromId(id);
        door.setState(state);
        // Writes through the table. Call this before starting a screen so that the screen reads
        // the stored state.
        new DoorsTable(RuntimeEnvironment.getApplication()).update(door);
    }

    /** Back on a day screen fades it out and returns to the doors screen. */
    public static void assertBackFadesOutToTheDoors(Activity activity) {
        activity.onBackPressed();
        idle(1000);
        // The fade-out runs during the idle second, and only then is the doors screen started.
        Assert.assertEquals(DoorsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        Assert.assertTrue(activity.isFinishing());
    }

    /** The success overlay and its button show the given time from now, and not 100 ms before. */
    public static void assertSuccessAfter(Activity activity, long millis) {
        // For 4000: hidden at 3900 ms, then visible at 4100 ms.
        idle(millis - 100);
        Assert.assertEquals(View.GONE, activity.findViewById(R.id.successContainer).getVisibility());
        idle(200);
        Assert.assertEquals(View.VISIBLE, activity.findViewById(R.id.successContainer).getVisibility());
        Assert.assertEquals(View.VISIBLE, activity.findViewById(R.id.successButton).getVisibility());
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sends one touch event to the view, at coordinates in its parent's space. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; x and y are used as given.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
