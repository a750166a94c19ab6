package com.zenderex.avengers.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.service.MarvelReceive;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.avengers.utils.SystemSettings;

import java.util.Calendar;

/**
 * Battery saver engine and time estimates. The saver keeps the device's own settings while its
 * mode is applied and puts them back when it is turned off or its time window ends: for the sleep
 * and custom modes, each refresh sets one alarm at the window's next start or end, whose broadcast
 * to MarvelReceive refreshes the saver then. Times are in minutes.
 */
public class BatteryInfo {
    /** Seconds per percent of level while discharging and while charging, until measured. */
    static final int DEFAULT_DISCHARGE_RATE = 360;
    static final int DEFAULT_CHARGE_RATE = 72;

    private static PrefsManager prefs() {
        return PrefsManager.getInstance();
    }

    public static int getSleepStartMinutes() {
        return prefs().getInt("MODE_SLEEP_BEGIN", 23 * 60);
    }

    public static int getSleepEndMinutes() {
        return prefs().getInt("MODE_SLEEP_END", 7 * 60);
    }

    public static int getCustomBegin() {
        return prefs().getInt("MODE_CUSTOM_BEGIN", 23 * 60);
    }

    public static int getCustomEnd() {
        return prefs().getInt("MODE_CUSTOM_END", 7 * 60);
    }

    /** The sleep or custom mode's window as {begin, end}; null for the modes without one. */
    private static int[] window(String mode) {
        if (mode.equals("SAVER_MODE_SLEEP")) {
            return new int[] {getSleepStartMinutes(), getSleepEndMinutes()};
        } else if (mode.equals("SAVER_MODE_CUSTOM")) {
            return new int[] {getCustomBegin(), getCustomEnd()};
        }
        return null;
    }

    /** Whether the current mode applies now: classic and long life always, the others in their window. */
    static boolean isModeActive(String mode, int minuteOfDay) {
        int[] window = window(mode);
        if (window == null) {
            return true;
        }
        int begin = window[0];
        int end = window[1];
        return begin <= end ? minuteOfDay >= begin && minuteOfDay < end : minuteOfDay >= begin || minuteOfDay < end;
    }

    /** Now, on the clock of AlarmManager's RTC alarms. */
    private static Calendar now() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        return now;
    }

    private static int minuteOfDay() {
        Calendar now = now();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /** Wi-Fi, Bluetooth, haptic, brightness %, screen timeout s, mute for a mode. */
    private static Object[] modeSettings(String mode) {
        switch (mode) {
            case "SAVER_MODE_CLASSIC":
                return new Object[] {true, false, false, 50, 30, true};
            case "SAVER_MODE_CUSTOM":
                return new Object[] {prefs().getBoolean("MODE_CUSTOM_WIFI", false),
                        prefs().getBoolean("MODE_CUSTOM_BLUETOOTH", false),
                        prefs().getBoolean("MODE_CUSTOM_HAPTIC", false),
                        prefs().getInt("MODE_CUSTOM_BRIGHT", 20),
                        prefs().getInt("MODE_CUSTOM_TIME_OUT", 15),
                        prefs().getBoolean("MODE_CUSTOM_MUTE", true)};
            default:
                return new Object[] {false, false, false, 20, 15, true};
        }
    }

    /** Keeps the device's settings (once) and applies the current mode's when it is active now. */
    public static void enableSaveOption() {
        Context context = BaseApplication.getContext();
        String mode = SaverManager.getInstance().getMode();
        if (!SystemSettings.canWriteSettings(context) || !isModeActive(mode, minuteOfDay())) {
            return;
        }
        if (!prefs().getBoolean("SAVER_KEPT", false)) {
            prefs().setBoolean("SAVER_KEPT", true);
            prefs().setBoolean("SAVER_KEPT_WIFI", SystemSettings.isWifiEnabled(context));
            prefs().setBoolean("SAVER_KEPT_BLUETOOTH", SystemSettings.isBluetoothEnabled(context));
            prefs().setInt("SAVER_KEPT_HAPTIC", getSystem(context, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1));
            prefs().setInt("SAVER_KEPT_BRIGHT_MODE", getSystem(context, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
            prefs().setInt("SAVER_KEPT_BRIGHT", getSystem(context, Settings.System.SCREEN_BRIGHTNESS, 128));
            prefs().setInt("SAVER_KEPT_TIME_OUT", getSystem(context, Settings.System.SCREEN_OFF_TIMEOUT, 30000));
            prefs().setInt("SAVER_KEPT_RINGER", audio(context).getRingerMode());
        }
        Object[] values = modeSettings(mode);
        apply(context, (Boolean) values[0], (Boolean) values[1], (Boolean) values[2] ? 1 : 0,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                (Integer) values[3] * 255 / 100, (Integer) values[4] * 1000,
                (Boolean) values[5] ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
    }

    /** Puts back the settings kept by enableSaveOption. */
    public static void disableSaveOption() {
        Context context = BaseApplication.getContext();
        if (!SystemSettings.canWriteSettings(context) || !prefs().getBoolean("SAVER_KEPT", false)) {
            return;
        }
        prefs().setBoolean("SAVER_KEPT", false);
        apply(context, prefs().getBoolean("SAVER_KEPT_WIFI", true), prefs().getBoolean("SAVER_KEPT_BLUETOOTH", false),
                prefs().getInt("SAVER_KEPT_HAPTIC", 1),
                prefs().getInt("SAVER_KEPT_BRIGHT_MODE", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL),
                prefs().getInt("SAVER_KEPT_BRIGHT", 128), prefs().getInt("SAVER_KEPT_TIME_OUT", 30000),
                prefs().getInt("SAVER_KEPT_RINGER", AudioManager.RINGER_MODE_NORMAL));
    }

    /** Re-applies the saver from its switch, mode and the time of day. */
    public static void refresh() {
        String mode = SaverManager.getInstance().getMode();
        if (SaverManager.getInstance().isEnabled() && isModeActive(mode, minuteOfDay())) {
            enableSaveOption();
        } else {
            disableSaveOption();
        }
        scheduleWindowEdge(mode);
    }

    /**
     * Replaces the alarm at the window's next start (outside it) or end (inside it); with the saver
     * off or a mode without a window, none is left.
     */
    private static void scheduleWindowEdge(String mode) {
        Context context = BaseApplication.getContext();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent edge = new Intent(MarvelReceive.ACTION_SAVER_WINDOW).setClass(context, MarvelReceive.class);
        PendingIntent refresh = PendingIntent.getBroadcast(context, 0, edge, PendingIntent.FLAG_UPDATE_CURRENT);
        alarms.cancel(refresh);
        int[] window = window(mode);
        if (!SaverManager.getInstance().isEnabled() || window == null) {
            return;
        }
        Calendar now = now();
        int minute = isModeActive(mode, minuteOfDay()) ? window[1] : window[0];
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, minute / 60);
        next.set(Calendar.MINUTE, minute % 60);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarms.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), refresh);
    }

    private static void apply(Context context, boolean wifi, boolean bluetooth, int haptic, int brightMode,
                              int bright, int timeOut, int ringer) {
        if (SystemSettings.isWifiEnabled(context) != wifi) {
            SystemSettings.setWifiEnabled(context, wifi);
        }
        if (SystemSettings.isBluetoothEnabled(context) != bluetooth) {
            SystemSettings.setBluetoothEnabled(context, bluetooth);
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, haptic);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, brightMode);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, bright);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeOut);
        try {
            audio(context).setRingerMode(ringer);
        } catch (SecurityException e) {
            // Silent mode needs Do Not Disturb access on Android N and later.
        }
    }

    private static int getSystem(Context context, String name, int def) {
        return Settings.System.getInt(context.getContentResolver(), name, def);
    }

    private static AudioManager audio(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private static int level() {
        return (int) (BatteryManager.readBatteryInfo().percent * 100);
    }

    /** Minutes until full, at the measured charging rate. */
    public static int getChargeTimeLeft() {
        return (100 - level()) * prefs().getInt("BATTERY_CHARGE_RATE", DEFAULT_CHARGE_RATE) / 60;
    }

    /** Minutes until empty, at the measured discharging rate, longer while the saver is on. */
    public static int getUsageTimeLeft() {
        return level() * prefs().getInt("BATTERY_DISCHARGE_RATE", DEFAULT_DISCHARGE_RATE) / 60 + getSaveTime();
    }

    /** Minutes the current saver mode adds to the time left; 0 while the saver is off. */
    public static int getSaveTime() {
        if (!SaverManager.getInstance().isEnabled()) {
            return 0;
        }
        Object[] values = modeSettings(SaverManager.getInstance().getMode());
        float share = ((Boolean) values[0] ? 0 : 0.05f) + ((Boolean) values[1] ? 0 : 0.05f)
                + ((Boolean) values[2] ? 0 : 0.02f) + (100 - (Integer) values[3]) * 0.002f
                + (60 - Math.min((Integer) values[4], 60)) * 0.001f;
        return (int) (level() * prefs().getInt("BATTERY_DISCHARGE_RATE", DEFAULT_DISCHARGE_RATE) / 60f * share);
    }
}
