package com.tornero.elf.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AkalDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop the doors table, so every saved door state is lost
     * and reset to the initial values.
     */
    private static final int CURRENT_VERSION = 14;

    /**
     * <em>internal</em> name of database
     */
    private static final String DB_NAME = "AkalDatabase";

    private static AkalDatabase singletonDatabase;

    private AkalDatabase(Context context) {
        super(context, DB_NAME, null, CURRENT_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create all of the tables, in the order of dependency
        DoorsTable.createTableAndInitialize(db);
    }

    /**
     * Drops the existing table and recreates it with its initial values.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the doors table is dropped; any table added later must be dropped here too or
        // onCreate will fail on an existing table.
        db.execSQL("DROP TABLE IF EXISTS " + DoorsTable.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Synchronized so concurrent callers share one helper; the first caller's Context is kept for
     * the life of the process.
     */
    public static synchronized AkalDatabase getInstance(Context context) {
        if (singletonDatabase == null) {
            singletonDatabase = new AkalDatabase(context);
        }
        return singletonDatabase;
    }
}
