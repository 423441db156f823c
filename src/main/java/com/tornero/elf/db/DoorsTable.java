/*
 * Keeps one row per door in a SQLite table, matched by the door's enum name and holding its state
 * as the state's enum name. AkalDatabase's create step builds the table and seeds it with the
 * doors from Door.createDoorsWithInitialValue. Each instance gets the shared helper, and each
 * public method opens a database for that call and closes it in a finally block. getDoors rebuilds
 * the door map from the rows and expects exactly one entry per Door.Id; if SQLite throws, it
 * returns untouched doors instead. update rewrites only the state of the row with a matching name,
 * while insert adds the name, a fresh random UUID and the state.
 */
package com.tornero.elf.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tornero.common.SqlUtils;
import com.tornero.common.UuidUtils;
import com.tornero.elf.doorsactivity.Door;
import com.tornero.elf.doorsactivity.Doors;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public class DoorsTable {

    static final String TABLE_NAME =  "DoorsTable";

    /**
     * modifiedTime gets the row's insertion time from CURRENT_TIMESTAMP; neither insert nor update
     * in this class writes to it.
     */
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME +
                    " (" +
                        COLUMNS.ID + " INTEGER PRIMARY KEY ASC AUTOINCREMENT,  " +
                        COLUMNS.UUID + " BLOB,  " +
                        "modifiedTime DATETIME DEFAULT CURRENT_TIMESTAMP,  " +
                        COLUMNS.NAME + " STRING,  " +
                        COLUMNS.STATE + " STRING" +
                    ") ";

    private final AkalDatabase database;

    /**
     * AkalDatabase.onCreate calls this, and so does onUpgrade after it drops the table, so any
     * version change resets every stored door state to its initial value.
     */
    static void createTableAndInitialize(final SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
        insertInitialValues(db);
    }

    /**
     * DO NOT CALL THIS METHOD on it's own, only called from createTableAndInitialize
     */
    private static void insertInitialValues(final SQLiteDatabase db) {
        // Seeds through the static insert so that it uses the database handed to onCreate rather
        // than opening the helper again during its own creation.
        EnumMap<Door.Id, Door> allDoors = Door.createDoorsWithInitialValue();
        for (Door door : allDoors.values()) {
            insert(door, db);
        }
    }

    public static final class COLUMNS {
        public static final String ID = "id";
        public static final String UUID = "uuid";
        public static final String NAME = "name";
        public static final String STATE = "state";
    }

    /**
     * Every DoorsTable shares the single helper from getInstance, so all instances read and write
     * the same file.
     */
    public DoorsTable(final Context context) {
        database = AkalDatabase.getInstance(context);
    }

    /**
     * Delete all <em>rows</em> from table (does not drop table)
     */
    public void clear() {
        SQLiteDatabase db = null;
        try {
            db = database.getWritableDatabase();
            db.delete(TABLE_NAME, null, null);
        } finally {
            SqlUtils.close(db);
        }
    }

    /**
     * Only the id column is fetched because only whether a first row exists matters; an empty
     * result makes moveToFirst return false and the method return true.
     */
    public boolean isEmpty() {
        SQLiteDatabase db = null;
        boolean isEmpty;
        try {
            db = database.getReadableDatabase();
            String[] columnsToGet = {COLUMNS.ID};
            Cursor c = null;
            try {
                c = db.query(TABLE_NAME, columnsToGet, null, null, null, null, null);
                isEmpty = !c.moveToFirst();
            } finally {
                SqlUtils.close(c);
            }
        } finally {
            SqlUtils.close(db);
        }
        return isEmpty;
    }

    public Map<Door.Id, Door> getDoors() {
        final Map<Door.Id, Door> result = new EnumMap<>(Door.Id.class);
        SQLiteDatabase db = null;
        try {
            db = database.getReadableDatabase();
            final String[] columnsToGet = {COLUMNS.NAME, COLUMNS.STATE};
            Cursor c = null;
            try {
                c = db.query(TABLE_NAME, columnsToGet, null, null, null, null, null);
                while (c.moveToNext()) {
                    final String name = c.getString(0);
                    final String stateString = c.getString(1);
                    final Door.State state = Door.State.parse(stateString);
                    final Door.Id doorId = Door.Id.parseTag(name);
                    final Door door = Door.fromId(doorId);
                    door.setState(state);
                    result.put(doorId, door);
                }
                // Rows are keyed by Door.Id in an EnumMap, so rows with a repeated name collapse
                // into one entry. For example, two rows named after the same door would leave one
                // Id missing, the size would be one short, and this throws. It is not an
                // SQLiteException, so the fallback below does not catch it.
                if (result.size() != Door.Id.values().length) {
                    throw new RuntimeException("bad number of doors in DB: " + result.size());
                }
            } finally {
                SqlUtils.close(c);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            // Fall back to untouched doors when the DB can't be read
            return makeFakeDoorsAfterCrash();
        } finally {
            SqlUtils.close(db);
        }
        return result;
    }

    /**
     * Builds one door for each Door.Id, each set to UNTOUCHED, so callers still get a complete
     * map.
     */
    private Map<Door.Id, Door> makeFakeDoorsAfterCrash() {

        final Map<Door.Id, Door> result = new EnumMap<>(Door.Id.class);
        for (Door.Id doorId : Door.Id.values()) {
            final Door door = Door.fromId(doorId);
            door.setState(Door.State.UNTOUCHED);
            result.put(doorId, door);
        }

        return result;
    }

    /**
     * Looks up the row whose uuid matches and builds a Doors from the first match, reading columns
     * by position: 0 as id, 1 as name, and 2, the state column, passed as the filename. Returns
     * null when no row matches.
     */
    public Doors getFile(final UUID myFileUuid) {
        SQLiteDatabase db = null;
        try {
            db = database.getReadableDatabase();
            final String[] columnsToGet = {COLUMNS.ID, COLUMNS.NAME, COLUMNS.STATE};
            Cursor c = null;
            try {
                final String WHERE = COLUMNS.UUID + " = " +
                                     UuidUtils.uuidToSqlLiteString(myFileUuid);
                c = db.query(TABLE_NAME, columnsToGet, WHERE, null, null, null, null);
                if (c.moveToNext()) {
                    final long id = c.getLong(0);
                    final String name = c.getString(1);
                    final String filename = c.getString(2);
                    return Doors.fromUriAndName(filename, name, id, myFileUuid);
                }
            } finally {
                SqlUtils.close(c);
            }

        } finally {
            SqlUtils.close(db);
        }
        return null;
    }

    public boolean update(Door door) {
        SQLiteDatabase db = database.getWritableDatabase();
        try {
            return update(door, db);
        } finally {
            SqlUtils.close(db);
        }
    }

    /**
     * Sets only the state and selects the row by the door's enum name. The method returns true
     * only when exactly one row changed, so both a missing row and a duplicated name give false.
     */
    private static boolean update(Door door, SQLiteDatabase db) {
        ContentValues values = new ContentValues(1);
        values.put(COLUMNS.STATE, door.getState().name());
        String where = COLUMNS.NAME + " = '" + door.getId().name() + "'";
        int recordsUpdated = db.update(TABLE_NAME, values, where, null);
        return recordsUpdated == 1;
    }

    public boolean insert(Door door) {
        SQLiteDatabase db = database.getWritableDatabase();
        try {
            return insert(door, db);
        } finally {
            SqlUtils.close(db);
        }
    }

    /**
     * The id column is the only key and is never supplied, so replace adds a new row on every
     * call. Each call also makes a new random UUID, so inserting the same door twice leaves two
     * rows with different UUIDs. The result is false only when replace reports -1.
     */
    private static boolean insert(Door door, SQLiteDatabase db) {
        ContentValues values = new ContentValues(3);
        values.put(COLUMNS.NAME, door.getId().name());
        values.put(COLUMNS.UUID, UUID.randomUUID().toString());
        values.put(COLUMNS.STATE, door.getState().name());
        long newRowId = db.replace(TABLE_NAME, null, values);
        return newRowId != -1;
    }
}
