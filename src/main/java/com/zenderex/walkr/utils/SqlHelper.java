package com.zenderex.walkr.utils;

import android.database.sqlite.SQLiteDatabase;

public class SqlHelper {

    /** Safe to run again on upgrade: an existing table is kept. */
    public static void createTable(SQLiteDatabase db, String table, String columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }
}
