/*
 * Static helpers turn raw numbers from storage, temperature, time, CPU, battery and device queries
 * into display strings; several read localized strings through the application context. Sizes step
 * by powers of 1024. Temperatures arrive in Celsius and are converted when TempManager's setting
 * is not Celsius, with -1000 standing for no value. Times move between UTC and local by the zone's
 * raw offset. toDayKey keeps one shared counter so the keys it returns never repeat.
 */
package com.zenderex.avengers.helper;

import android.os.BatteryManager;
import android.os.Build;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.manager.TempManager;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FormatHelper {
    /**
     * The thresholds are strict, so exactly 1024 returns "B" while 1536 returns "KB". Zero returns
     * "KB", matching the "0 KB" that formatSize prints for sizes of zero or less.
     */
    public static String sizeUnit(double size) {
        if (size > 1073741824.0) return "GB";
        if (size > 1048576.0) return "MB";
        if (size > 1024.0) return "KB";
        if (size == 0.0) return "KB";
        return "B";
    }
    
    /**
     * Any code not listed, such as the first release or releases after P, comes back as the number
     * itself.
     */
    public static String androidVersionName(int sdk) {
        switch (sdk) {
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                return "Ice Cream Sandwich";
            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                return "Jelly Bean";
            case Build.VERSION_CODES.KITKAT:
            case Build.VERSION_CODES.KITKAT_WATCH:
                return "Kitkat";
            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                return "Lollipop";

            case Build.VERSION_CODES.CUPCAKE:
                return "Cupcake";
            case Build.VERSION_CODES.DONUT:
                return "Donut";
            case Build.VERSION_CODES.ECLAIR:
            case Build.VERSION_CODES.ECLAIR_0_1:
            case Build.VERSION_CODES.ECLAIR_MR1:
                return "Eclair";
            case Build.VERSION_CODES.FROYO:
                return "Froyo";
            case Build.VERSION_CODES.GINGERBREAD:
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                return "Gingerbread";
            case Build.VERSION_CODES.HONEYCOMB:
            case Build.VERSION_CODES.HONEYCOMB_MR1:
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                return "Honeycomb";
            case Build.VERSION_CODES.M:
                return "Marshmallow";
            case Build.VERSION_CODES.N:
            case Build.VERSION_CODES.N_MR1:
                return "Nougat";
            case Build.VERSION_CODES.O_MR1:
            case Build.VERSION_CODES.O:
                return "Oreo";
            case Build.VERSION_CODES.P:
                return "Pie";

            default:
                return String.valueOf(sdk);
        }
    }

    // -1000 marks a missing value
    public static String formatTemperature(long temp) {
        if (TempManager.getInstance().isCelsius()) {
            if (temp == -1000L) return "-\u00B0C";
            return temp + "\u00B0C";
        } else {
            if (temp == -1000L) return "-\u00B0F";
            // Converts with F = C × 1.8 + 32, truncated toward zero. For example, 25 gives 77 and
            // -1 gives 30.2, which becomes 30.
            return ((long)(temp * 1.8 + 32.0)) + "\u00B0F";
        }
    }

    public static String formatTemperatureNumber(long temp) {
        if (TempManager.getInstance().isCelsius()) {
            if (temp == -1000L) return "-";
            return String.valueOf(temp);
        } else {
            if (temp == -1000L) return "-";
            // Same conversion as formatTemperature, without the unit sign.
            return String.valueOf((long)(temp * 1.8 + 32.0));
        }
    }

    /** A plain number, for figures that are not temperatures. */
    public static String formatValue(int value) {
        return String.valueOf(value);
    }

    public static String temperatureUnit() {
        if (TempManager.getInstance().isCelsius())
            return "\u00B0C";
        else
            return "\u00B0F";
    }

    public static String formatScale(int scale) {
        // The value is in hundredths: 150 gives "1.50". The default locale decides the decimal
        // separator.
        return String.format("%.2f", scale / 100.0f);
    }

    public static String formatMegabytes(long size) {
        // Integer division truncates, so 1.5 MiB shows as "1 MB". 1024 * 1024 fits in an int, so
        // the divisor does not overflow.
        long result = size / (1024 * 1024);
        return result + " MB";
    }

    public static String formatSizeOrDash(long size) {
        if (size == -1000L) {
            return "-";
        }
        // A size of 1536 gives "1.50 KB".
        return formatSize(size, "B", null);
    }

    /**
     * Returns the number only, for use with sizeUnit. Both use the same strict thresholds, so 1536
     * gives "1.50" paired with "KB". Zero gives "0", which sizeUnit pairs with "KB".
     */
    public static String formatBytes(double size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size > 1073741824.0)
            return df.format(size / 1073741824.0);
        else if (size > 1048576.0)
            return df.format(size / 1048576.0);
        else if (size > 1024.0)
            return df.format(size / 1024.0);
        else
            return String.valueOf((int) size);
    }

    private static String formatSize(double size, String unit, DecimalFormat df) {
        if (df == null) {
            df = new DecimalFormat("0.00");
        }
        StringBuilder builder = new StringBuilder();
        // Zero and negative sizes print as "0 K" plus the unit. Exactly 1024 falls to the last
        // branch and prints "1024 B".
        if (size <= 0) {
            builder.append("0 K").append(unit);
        } else if (size > 1073741824.0) {
            builder.append(df.format(size / 1073741824.0)).append(" G").append(unit);
        } else if (size > 1048576.0) {
            builder.append(df.format(size / 1048576.0)).append(" M").append(unit);
        } else if (size > 1024.0) {
            builder.append(df.format(size / 1024.0)).append(" K").append(unit);
        } else {
            builder.append((int) size).append(" ").append(unit);
        }
        return builder.toString();
    }

    public static String formatSeconds(int duration) {
        // 59 gives "59s". 125 gives "2min", because the remaining seconds are dropped.
        if (duration < 60) {
            return duration + "s";
        } else {
            return duration / 60 + "min";
        }
    }

    public static String formatHoursMinutes(int duration) {
        // The input is in minutes: 135 gives "2h 15m".
        int hours = duration / 60;
        int minutes = duration - hours * 60;
        return hours + "h " + minutes + "m";
    }

    public static String formatDuration(int duration) {
        // The input is in seconds: 125 gives "02:05". Minutes above 99 print in full, as in
        // "100:00".
        int minutes = duration / 60;
        int seconds = duration - minutes * 60;
        StringBuilder builder = new StringBuilder();
        appendTwoDigits(builder, minutes);
        builder.append(':');
        appendTwoDigits(builder, seconds);
        return builder.toString();
    }

    public static String formatClock(long millis) {
        Calendar calendar = Calendar.getInstance();
        // toLocal adds back the raw offset that toUtc subtracts, so a key from toDayKey reads as
        // the time it was made from.
        calendar.setTimeInMillis(toLocal(millis));
        StringBuilder builder = new StringBuilder();
        appendTwoDigits(builder, calendar.get(Calendar.HOUR_OF_DAY));
        builder.append(':');
        appendTwoDigits(builder, calendar.get(Calendar.MINUTE));
        return builder.toString();
    }

    public static String formatDay(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(toLocal(millis));
        // Only the current month is checked. On the first of a month, a time from the last day of
        // the previous month returns "" rather than yesterday. Any older day also returns "".
        if ((now.get(Calendar.YEAR) == target.get(Calendar.YEAR))
                && (now.get(Calendar.MONTH) == target.get(Calendar.MONTH))) {
            if (now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)) {
                return BaseApplication.getContext().getResources().getString(R.string.time_today);
            } else if (now.get(Calendar.DAY_OF_YEAR) == (target.get(Calendar.DAY_OF_YEAR) + 1)) {
                return BaseApplication.getContext().getResources().getString(R.string.time_yesterday);
            } else {
                return "";
            }
        }
        return "";
    }

    public static int dayOfMonthAfter(long millis, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toLocal(millis));
        // Calendar rolls into the next month: the 31st of January plus 1 gives 1.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private static void appendTwoDigits(StringBuilder builder, int number) {
        // Pads single digits only: 5 becomes "05", while 12 stays "12".
        if (number < 10) {
            builder.append('0');
        }
        builder.append(number);
    }

    public static long toLocal(long millis) {
        // getRawOffset leaves out daylight saving, so the shift stays the same all year.
        return millis + TimeZone.getDefault().getRawOffset();
    }

    public static long toUtc(long millis) {
        return millis - TimeZone.getDefault().getRawOffset();
    }

    /**
     * Shared by every toDayKey call and guarded by the class lock that the synchronized method
     * takes. It starts at 0.
     */
    private static long lastRecordTime;

    /**
     * The time of a stats row, toUtc(millis), moved on by 1 ms past the last one handed out: the
     * time column is each table's primary key, so rows written in the same millisecond stay apart.
     */
    public static synchronized long toDayKey(long millis) {
        // If two calls map to 5000, the first returns 5000 and the second 5001. A later call whose
        // time maps below the last key still gets the last key plus 1, so keys never decrease.
        lastRecordTime = Math.max(toUtc(millis), lastRecordTime + 1);
        return lastRecordTime;
    }

    public static String formatDpi(int x, int y) {
        String dpi = BaseApplication.getContext().getString(R.string.device_dpi);
        return "X: " + x + " " + dpi + "  |  Y: " + y + " " + dpi;
    }

    public static String formatInches(String inches) {
        return inches + " " + BaseApplication.getContext().getString(R.string.device_inches);
    }

    public static String formatResolution(int width, int height) {
        return width + " x " + height + " " + BaseApplication.getContext().getString(R.string.device_pixels);
    }

    public static String formatFrequency(long frequency) {
        // Divides by 1000 and truncates: 1800000 gives "1800 mhz".
        return String.valueOf(frequency / 1000) + " mhz";
    }

    public static String formatVoltage(long voltage) {
        return voltage + " mv";
    }

    public static String batteryStatus(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return BaseApplication.getContext().getResources().getString(R.string.bat_status_charging);
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return BaseApplication.getContext().getResources().getString(R.string.bat_status_discharging);
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return BaseApplication.getContext().getResources().getString(R.string.bat_status_not_charging);
            case BatteryManager.BATTERY_STATUS_FULL:
                return BaseApplication.getContext().getResources().getString(R.string.bat_status_full);
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
            // Unknown and any unlisted status share one text.
            default:
                return BaseApplication.getContext().getResources().getString(R.string.bat_info_unknown);
        }
    }

    public static String batteryPlug(int plug) {
        switch (plug) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return BaseApplication.getContext().getResources().getString(R.string.bat_plug_ac);
            case BatteryManager.BATTERY_PLUGGED_USB:
                return BaseApplication.getContext().getResources().getString(R.string.bat_plug_usb);
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return BaseApplication.getContext().getResources().getString(R.string.bat_plug_wireless);
            // Not plugged in, and any other value, both give the no-plug text.
            default:
                return BaseApplication.getContext().getResources().getString(R.string.bat_plug_none);
        }
    }

    public static String batteryHealth(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return BaseApplication.getContext().getResources().getString(R.string.bat_health_dead);
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return BaseApplication.getContext().getResources().getString(R.string.bat_health_good);
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return BaseApplication.getContext().getResources().getString(R.string.bat_health_overheat);
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return BaseApplication.getContext().getResources().getString(R.string.bat_health_over_voltage);
            case BatteryManager.BATTERY_HEALTH_COLD:
                return BaseApplication.getContext().getResources().getString(R.string.bat_health_cold);
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
            default:
                return BaseApplication.getContext().getResources().getString(R.string.bat_info_unknown);
        }
    }

    public static String formatCounts(List<Integer> frequencies) {
        if (frequencies == null || frequencies.isEmpty()) {
            return "";
        }
        // Groups by the formatted text, so frequencies that differ only below 1000 merge. For
        // example, 1800000 and 1800500 both count as "1800 mhz".
        Map<String, Integer> groups = new HashMap<>();
        for (int freq : frequencies) {
            String key = FormatHelper.formatFrequency(freq);
            Integer count = groups.get(key);
            if (count == null) {
                count = 1;
            } else {
                count++;
            }
            groups.put(key, count);
        }

        // Groups are split over two lines
        StringBuilder result = new StringBuilder();
        int counter = 0;
        // The first line takes half the groups, rounded up: three groups put two on the first line
        // and one on the second. Entries come in HashMap order, not sorted by frequency.
        int index = (groups.size() + 1) / 2;
        for (Map.Entry<String, Integer> entry : groups.entrySet()) {
            if (counter == index)
                result.append("\n");
            result.append(entry.getValue()).append(" x ").append(entry.getKey());
            // No separator follows the last entry of the first line or the final entry. Groups A,
            // B, C with counts 2, 1, 1 give "2 x A , 1 x B", a newline, then "1 x C".
            if (counter != index - 1 && counter != groups.size() - 1)
                result.append(" , ");
            counter++;
        }
        return result.toString();
    }
}
