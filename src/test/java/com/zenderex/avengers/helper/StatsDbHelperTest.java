/*
 * Writes one row a minute older and one a minute newer than the seven-day cutoff into each
 * sampling table and into game_boost, then runs deleteOldRecords(). It checks that only the older
 * row goes from the four sampling tables, while game_boost keeps both rows.
 */
package com.zenderex.avengers.helper;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zenderex.avengers.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StatsDbHelperTest {

    private void insert(SQLiteDatabase db, String table, long time) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        // Only the time column is put in the values; every other column is left unset.
        db.insert(table, null, values);
    }

    @Test
    public void prunesSampledRowsOlderThanSevenDays() {
        StatsDbHelper helper = new StatsDbHelper(BaseApplication.getInstance());
        SQLiteDatabase db = helper.getWritableDatabase();
        long now = System.currentTimeMillis();
        // Both times go through FormatHelper.toUtc before being stored; the exact cutoff instant
        // is not tested, only a minute either side of it.
        long old = FormatHelper.toUtc(now - TimeUnit.DAYS.toMillis(7) - 60000);
        long recent = FormatHelper.toUtc(now - TimeUnit.DAYS.toMillis(7) + 60000);
        for (String table : new String[] {"cpu_temp", "cpu_ferq", "battery", "memory", "game_boost"}) {
            insert(db, table, old);
            insert(db, table, recent);
        }
        helper.deleteOldRecords();
        for (String table : new String[] {"cpu_temp", "cpu_ferq", "battery", "memory"}) {
            // The first count proves the surviving row is the recent one, and the second that no
            // other row remains.
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, table, "time = " + recent, null));
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, table));
        }
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "game_boost"));
    }
}
