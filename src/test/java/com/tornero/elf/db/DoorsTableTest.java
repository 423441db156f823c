/*
 * Checks the door table. A new database holds all 24 doors untouched, and a written state survives
 * into a fresh DoorsTable. In an emptied table, update reports false, and reading a table short of
 * doors throws.
 */
package com.tornero.elf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tornero.elf.AppTest;
import com.tornero.elf.doorsactivity.Door;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DoorsTableTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNewDatabaseHoldsEveryDoorUntouchedAndKeepsStatesWritten() {
        DoorsTable table = new DoorsTable(context);
        Map<Door.Id, Door> doors = table.getDoors();
        assertEquals(24, doors.size());
        for (Door door : doors.values()) {
            assertEquals(Door.State.UNTOUCHED, door.getState());
        }

        Door door7 = doors.get(Door.Id.DOOR7);
        door7.setState(Door.State.COMPLETED);
        // update is expected to report true when the door's row exists.
        assertTrue(table.update(door7));

        // A new DoorsTable reads from the database, so this proves the state was stored. DOOR6
        // shows that only the targeted row changed.
        Map<Door.Id, Door> readBack = new DoorsTable(context).getDoors();
        assertEquals(Door.State.COMPLETED, readBack.get(Door.Id.DOOR7).getState());
        assertEquals(Door.State.UNTOUCHED, readBack.get(Door.Id.DOOR6).getState());
    }

    @Test
    public void aTableWithoutEveryDoorIsRefused() {
        DoorsTable table = new DoorsTable(context);
        table.clear();
        assertTrue(table.isEmpty());
        Door door = Door.fromId(Door.Id.DOOR1);
        door.setState(Door.State.OPENED);
        // With no row to change, update reports false. insert then adds the single row.
        assertFalse(table.update(door));

        assertTrue(table.insert(door));
        assertFalse(table.isEmpty());
        try {
            table.getDoors();
            throw new AssertionError("a short table was read");
        } catch (RuntimeException e) {
            // One row instead of 24 makes getDoors throw, with the count in its message.
            assertEquals("bad number of doors in DB: 1", e.getMessage());
        }
    }
}
