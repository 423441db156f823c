/*
 * Checks the first-launch bookkeeping that Settings keeps across separate instances. The user id
 * is made once and then reused, and the first-launch listener fires only once.
 * FirstStartEverHelper counts every start and records a launch time.
 */
package com.tornero.elf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void onlyTheVeryFirstLaunchMakesTheUserIdAndCallsTheListener() {
        AtomicInteger firstLaunches = new AtomicInteger();
        Settings.OnVeryFirstLaunchListener listener = firstLaunches::incrementAndGet;

        // Two separate Settings objects are used, so the second call must find the id that the
        // first one stored, not one kept inside a single instance.
        UUID first = new Settings(context).getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(listener);
        UUID second = new Settings(context).getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(listener);

        assertEquals(first, second);
        assertEquals(1, firstLaunches.get());
    }

    @Test
    public void startUpCountsEveryStartAndStoresTheLaunchTime() {
        FirstStartEverHelper helper = new FirstStartEverHelper(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get());
        // The first startup is expected to report a first launch and the second one not.
        helper.doStartUpStuff();
        assertTrue(helper.wasFirstLaunch());
        FirstStartEverHelper again = new FirstStartEverHelper(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get());
        again.doStartUpStuff();
        assertFalse(again.wasFirstLaunch());

        Settings settings = new Settings(context);
        // Two startups leave the counter at 2, and incUsageCounter is expected to return the new
        // value, 3.
        assertEquals(2, settings.getUsageCounter());
        assertEquals(3, settings.incUsageCounter());
        assertTrue(settings.getLastUsageTime() > 0);
    }
}
