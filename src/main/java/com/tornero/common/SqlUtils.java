/*
 * Close helpers for a database and a cursor that skip null, so callers need no null check first.
 */
package com.tornero.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SqlUtils {

	public static void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	public static void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
