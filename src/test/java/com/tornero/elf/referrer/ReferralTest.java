/*
 * Follows an install-referrer broadcast through ReferrerReceiver, which starts
 * ReferralTrackerService with the referrer extra and the data URI carried over. The test then runs
 * the service's onHandleIntent on that same intent and checks the metrics lines logged under tag
 * "x". It checks the start line, one referral line holding both values, and the stop line.
 */
package com.tornero.elf.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tornero.elf.AppTest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ReferralTest extends AppTest {

    public static List<String> loggedEvents() {
        // Collects the message of every log entry under tag "x" into a list.
        return ShadowLog.getLogsForTag("x").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void theReferrerReachesTheServiceWhichLogsTheReferralEvent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER", Uri.parse("market://details?id=x"));
        broadcast.putExtra("referrer", "utm_source=friends");
        new ReferrerReceiver().onReceive(app, broadcast);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ReferralTrackerService.class.getName(), start.getComponent().getClassName());
        assertEquals("utm_source=friends", start.getStringExtra(ReferrerReceiver.REFERRER));
        assertEquals("market://details?id=x", start.getDataString());

        // Only create() is run on the built service. onHandleIntent is called directly, so the log
        // lines are present when they are read next.
        Robolectric.buildIntentService(ReferralTrackerService.class, start).create().get().onHandleIntent(start);
        List<String> events = loggedEvents();
        assertTrue(events.toString(), events.contains("metrics: ReferralTrackerService started"));
        // The referral line is matched by prefix and substrings, so these two fields pass in
        // either order.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("metrics: referral ")
                && e.contains("refParam=utm_source=friends") && e.contains("intentData=market://details?id=x")));
        assertTrue(events.contains("metrics: ReferralTrackerService stopped"));
    }
}
