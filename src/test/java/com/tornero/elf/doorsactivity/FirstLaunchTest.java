/*
 * Checks two first-launch effects of the doors screen. One is the carry-over of progress when a
 * package named com.tornero.elf is installed. The other is the metrics events logged when the
 * screen starts.
 */
package com.tornero.elf.doorsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.tornero.elf.AppTest;
import com.tornero.elf.Settings;
import com.tornero.elf.db.DoorsTable;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FirstLaunchTest extends AppTest {

    @Test
    public void theStandardVersionOnTheFirstLaunchCarriesOverTheFirstElevenDoors() {
        PackageInfo standard = new PackageInfo();
        standard.packageName = "com.tornero.elf";
        // The package must be installed before the screen starts, so that its first launch finds
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(standard);

        Map<Door.Id, Door> doors = new DoorsTable(startDoors()).getDoors();
        for (Door.Id id : Door.Id.values()) {
            // Ordinals 0 to 10, that is DOOR1 to DOOR11, must be completed and every later door
            // untouched. The door name labels any failure.
            assertEquals(id.name(), id.ordinal() < 11 ? Door.State.COMPLETED : Door.State.UNTOUCHED, doors.get(id).getState());
        }
    }

    @Test
    public void theStartIsLogged() {
        // The user code comes from the id that the screen's first launch stored, so it must match
        // the code in the logged events.
        String userCode = Settings.toUserCode(new Settings(startDoors()).getUserUuidAndMaybeStoreItAndDoOtherFirstTimeStuff(null));
        List<String> events = com.tornero.elf.referrer.ReferralTest.loggedEvents();
        assertTrue(events.toString(), events.contains("metrics: DoorsActivity started"));
        assertTrue(events.toString(), events.contains("metrics: onFirstLaunchEver {userCode=" + userCode + "}"));
        // The start-count event is matched by its parts, expecting a count of 1 on this first
        // start.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("metrics: numberOfTimeAppStarted")
                && e.contains("usageCount=1") && e.contains("userCode=" + userCode)));
    }
}
