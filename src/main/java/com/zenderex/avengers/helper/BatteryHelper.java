package com.zenderex.avengers.helper;

import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.settings.PrefsManager;

/**
 * Measures the charging and discharging rates (seconds per percent) between level snapshots.
 */
public class BatteryHelper {

    /** Stores the current level and time; a level change since the last snapshot updates a rate. */
    public static void saveSnapshot() {
        PrefsManager prefs = PrefsManager.getInstance();
        int level = (int) (BatteryManager.readBatteryInfo().percent * 100);
        long now = System.currentTimeMillis();
        int lastLevel = prefs.getInt("BATTERY_SNAPSHOT_LEVEL", -1);
        long lastTime = prefs.getLong("BATTERY_SNAPSHOT_TIME", 0);
        if (lastLevel >= 0 && level == lastLevel) {
            return;
        }
        if (lastLevel >= 0 && now > lastTime) {
            int rate = (int) ((now - lastTime) / 1000 / Math.abs(level - lastLevel));
            prefs.setInt(level > lastLevel ? "BATTERY_CHARGE_RATE" : "BATTERY_DISCHARGE_RATE", rate);
        }
        prefs.setInt("BATTERY_SNAPSHOT_LEVEL", level);
        prefs.setLong("BATTERY_SNAPSHOT_TIME", now);
    }
}
