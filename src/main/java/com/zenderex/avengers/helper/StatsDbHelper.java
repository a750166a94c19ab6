/*
 * Keeps a local SQLite database of sampled device statistics: CPU temperature, CPU frequencies,
 * battery level and temperature, available memory and boost events, each row keyed by its time.
 * SQLiteOpenHelper runs onCreate for a new file and onUpgrade when the stored version is below 3,
 * and both run the same five table creations. Each reader opens the database, queries newest first
 * up to a limit, copies every row into a nested record class and closes the cursor.
 * deleteOldRecords trims four of the tables to the last seven days.
 */
package com.zenderex.avengers.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import com.zenderex.walkr.utils.SqlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StatsDbHelper extends SQLiteOpenHelper {
    public StatsDbHelper(Context context) {
        // A file stored at a lower version than 3 goes through onUpgrade the next time it is
        // opened.
        super(context, "marvel_v2.db", null, 3);
    }

    /**
     * Shared by onCreate and onUpgrade, so a table added here reaches both new installs and
     * upgraded ones, provided the version in the constructor is raised.
     */
    private void createTables(SQLiteDatabase db) {
        createCpuTempTable(db);

        createCpuFreqTable(db);

        createBatteryTable(db);

        createMemoryTable(db);

        createGameBoostTable(db);
    }

    private void createGameBoostTable(SQLiteDatabase db) {
        // time is INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid, so each table
        // holds at most one row per time value.
        SqlHelper.createTable(db, "game_boost", "time INTEGER PRIMARY KEY, package TEXT ");
    }

    private void createMemoryTable(SQLiteDatabase db) {
        SqlHelper.createTable(db, "memory", "time INTEGER PRIMARY KEY, avail INTEGER ");
    }

    private void createBatteryTable(SQLiteDatabase db) {
        SqlHelper.createTable(db, "battery", "time INTEGER PRIMARY KEY, level INTEGER, temp INTEGER ");
    }

    private void createCpuFreqTable(SQLiteDatabase db) {
        // freq stores the frequencies as comma-separated text, which getCpuFreqRecords splits back
        // into integers.
        SqlHelper.createTable(db, "cpu_ferq", "time INTEGER PRIMARY KEY, freq TEXT, package TEXT ");
    }

    private void createCpuTempTable(SQLiteDatabase db) {
        SqlHelper.createTable(db, "cpu_temp", "time INTEGER PRIMARY KEY, temp INTEGER, package TEXT ");
    }

    /**
     * Orders by time descending with limit as the LIMIT clause, so index 0 is the latest sample; a
     * limit of 0 returns an empty list and a negative one lifts the cap in SQLite.
     */
    public List<CpuTempRecord> getCpuTempRecords(int limit) {
        List<CpuTempRecord> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("cpu_temp", null, null, null, null, null, "time DESC", String.valueOf(limit));
        // On an empty result moveToFirst leaves the cursor past the end, so isAfterLast is true at
        // once and the empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Column names are looked up on every row and must match the names in the create
            // statements.
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            int temp = cursor.getInt(cursor.getColumnIndex("temp"));
            String packageName = cursor.getString(cursor.getColumnIndex("package"));
            list.add(new CpuTempRecord(time, temp, packageName));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public void deleteOldRecords() {
        // The cutoff is now minus seven days, 604,800,000 ms, and is passed through
        // FormatHelper.toUtc before being compared with time.
        long expiredTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7L);
        String[] args = new String[]{String.valueOf(FormatHelper.toUtc(expiredTime))};
        // The comparison is strict: a row stamped exactly at the cutoff stays.
        getWritableDatabase().delete("cpu_temp", "time < ?", args);
        getWritableDatabase().delete("cpu_ferq", "time < ?", args);
        getWritableDatabase().delete("battery", "time < ?", args);
        getWritableDatabase().delete("memory", "time < ?", args);
    }

    /**
     * Groups cpu_temp by package and ranks packages by mean temperature, hottest first, with limit
     * appended into the SQL text. AVG yields a real and getInt truncates it, so readings 40 and 45
     * average 42.5 and come back as 42. Rows with a null package fall into one group of their own.
     */
    public List<PackageTempAverage> getTopPackageTemps(int limit) {
        List<PackageTempAverage> list = new ArrayList<>();
        String sql = "SELECT package, AVG(temp) AS temp_avg FROM cpu_temp GROUP BY package ORDER BY temp_avg DESC LIMIT "
                + limit;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int temp = cursor.getInt(cursor.getColumnIndex("temp_avg"));
            String packageName = cursor.getString(cursor.getColumnIndex("package"));
            list.add(new PackageTempAverage(temp, packageName));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Same newest-first read as getCpuTempRecords, but the freq text is split on commas, so
     * "1200,1800" becomes [1200, 1800].
     */
    public List<CpuFreqRecord> getCpuFreqRecords(int limit) {
        List<CpuFreqRecord> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("cpu_ferq", null, null, null, null, null, "time DESC", String.valueOf(limit));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            String packageName = cursor.getString(cursor.getColumnIndex("package"));
            String split = cursor.getString(cursor.getColumnIndex("freq"));

            // split drops trailing empty pieces, so "1200," reads as [1200], but an empty value or
            // a leading comma leaves an empty piece and Integer.valueOf throws
            // NumberFormatException.
            String[] parts = split.split(",");
            List frequencies = new ArrayList();
            for (String tmp : parts) {
                frequencies.add(Integer.valueOf(tmp));
            }
            list.add(new CpuFreqRecord(time, frequencies, packageName));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<BatteryRecord> getBatteryRecords(int limit) {
        List<BatteryRecord> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("battery", null, null, null, null, null, "time DESC", String.valueOf(limit));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            int temp = cursor.getInt(cursor.getColumnIndex("temp"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            list.add(new BatteryRecord(time, level, temp));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<MemoryRecord> getMemoryRecords(int limit) {
        List<MemoryRecord> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("memory", null, null, null, null, null, "time DESC", String.valueOf(limit));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            // avail is read with getLong to match the long field of MemoryRecord.
            long availMemory = cursor.getLong(cursor.getColumnIndex("avail"));
            list.add(new MemoryRecord(time, availMemory));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Only time and package are read; appName and icon in each returned record stay null.
     */
    public List<GameBoostRecord> getGameBoostRecords(int limit) {
        List<GameBoostRecord> list = new ArrayList<GameBoostRecord>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("game_boost", null, null, null, null, null, "time DESC", String.valueOf(limit));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            String packageName = cursor.getString(cursor.getColumnIndex("package"));
            list.add(new GameBoostRecord(time, packageName));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    /**
     * Like every record class here except GameBoostRecord, this is a non-static inner class, so
     * each instance keeps a reference to the helper that built it.
     */
    public class MemoryRecord {
        public long availMemory;
        public long time;

        public MemoryRecord(long time, long availMemory) {
            this.time = time;
            this.availMemory = availMemory;
        }
    }

    public class CpuFreqRecord {
        /**
         * One entry per comma-separated piece of the stored freq text, in stored order.
         */
        public List<Integer> frequencies;
        public String packageName;
        public long time;

        public CpuFreqRecord(long time, List<Integer> frequencies, String packageName) {
            this.time = time;
            this.frequencies = frequencies;
            this.packageName = packageName;
        }
    }

    public class CpuTempRecord {
        public String packageName;
        public int temp;
        public long time;

        /**
         * Package-private constructor, so only code in this package builds these records.
         */
        CpuTempRecord(long time, int temp, String packageName) {
            this.time = time;
            this.temp = temp;
            this.packageName = packageName;
        }
    }

    /**
     * Static, so it can be created without a helper instance; the constructor sets only time and
     * packageName, leaving appName and icon null.
     */
    public static class GameBoostRecord {
        public String appName;
        public Drawable icon;
        public String packageName;
        public long time;

        public GameBoostRecord(long time, String packageName) {
            this.time = time;
            this.packageName = packageName;
        }
    }

    public class BatteryRecord {
        public int level;
        public int temp;
        public long time;

        public BatteryRecord(long time, int level, int temp) {
            this.time = time;
            this.level = level;
            this.temp = temp;
        }
    }

    public class PackageTempAverage {
        /**
         * A truncated mean over all of a package's cpu_temp rows, not a single reading.
         */
        public int avgTemp;
        public String packageName;

        PackageTempAverage(int avgTemp, String packageName) {
            this.avgTemp = avgTemp;
            this.packageName = packageName;
        }
    }
}
