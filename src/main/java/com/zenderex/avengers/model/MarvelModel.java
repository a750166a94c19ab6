/*
 * Carries one list item's data. type picks the row kind, and the presenter for that kind reads
 * only the fields it needs. data, extraData and extraData2 are untyped slots that presenters cast
 * back: data holds a StatsDbHelper.GameBoostRecord for a game item, or a Long of boosted memory
 * for RAM_BOOST_DONE. The nested classes hold the device snapshots and app rows the fields refer
 * to.
 */
package com.zenderex.avengers.model;

import android.graphics.drawable.Drawable;

import com.zenderex.avengers.helper.StatsDbHelper;

import java.util.List;

public class MarvelModel {
    public MarvelModel.ModelType type;
    /**
     * An untyped payload whose runtime class must match what the presenter for this type casts it
     * to, or binding fails with a ClassCastException.
     */
    public Object data = null;
    public Object extraData = null;
    public Object extraData2 = null;
    public BatteryInfo batteryInfo;
    public CpuInfo cpuInfo;
    public RamStats ramInfo;
    public List<StatsDbHelper.CpuTempRecord> cpuTempHistory;
    /**
     * Each record's frequencies list is indexed by core number. CpuFreqPresenter takes the last
     * entry's time as the earliest and the first entry's time as the latest for the chart's X
     * range.
     */
    public List<StatsDbHelper.CpuFreqRecord> cpuFreqHistory;
    public List<AppInfo> appItems;
    public List<StatsDbHelper.MemoryRecord> memoryHistory;
    public List<StatsDbHelper.BatteryRecord> batteryHistory;
    public StatsDbHelper.PackageTempAverage appTemp;

    /**
     * Only cpuInfo, batteryInfo and ramInfo are created here. Every list field and appTemp
     * stays null until the producer fills it, and CpuFreqPresenter reads cpuFreqHistory without a
     * null check.
     */
    public MarvelModel(ModelType type) {
        this.type = type;
        this.cpuInfo = new CpuInfo();
        this.batteryInfo = new BatteryInfo();
        this.ramInfo = new RamStats();
    }

    /**
     * Row kinds, chosen when a model is built; for example, MemBoostExcutePresenter creates
     * RAM_BOOST_DONE for its result row.
     */
    public enum ModelType {
        NONE,
        CPU_SUMMARY,
        CPU_TEMPS,
        CPU_FREQS_SINGLE,
        CPU_FREQS_MULTI,
        CPU_DEVICE,
        RAM_SUMMARY,
        RAM_AVAILS,
        RAM_BOOST_ACTION,
        RAM_BOOST_DONE,
        RAM_BOOST_TASKS,
        RAM_BOOST_TASKS_AFTER_N,
        RAM_BOOST_HEADER,
        RAM_BOOST_NO_NEED,
        RAM_WHITELIST_ITEM,
        ROM_SUMMARY,
        ROM_CLEAN_ITEM,
        ROM_CLEAN_DETAIL,
        ROM_CLEAN_ACTION,
        APP_INO_ITEM,
        APP_INO_ITEM_SWIPE,
        BAT_SUMMARY,
        BAT_DETAIL,
        BAT_LEVELS,
        BAT_TEMPS,
        BAT_SAVE_SUMMARY,
        BAT_SAVE_CLASSIC,
        BAT_SAVE_LONG_LIFE,
        BAT_SAVE_SLEEP,
        BAT_SAVE_CUSTOM,
        ANALYSIS_RANK,
        ANALYSIS_CPU_TEMP,
        ANALYSIS_CPU_FREQ_SINGLE,
        ANALYSIS_CPU_FREQ_MULTI,
        ANALYSIS_RAM_USAGE,
        GAME_BOOST,
        GAME_LIST_ITEM,
        SETTING_THEME,
        SETTING_DARK_THEME,
        SETTING_NOTIFICATION,
        SETTING_TEMP_ALARM,
        SETTING_FLOAT_WINDOW,
        SETTING_TEMP_UNIT,
        SETTING_WHITE_LIST,
        SETTING_UPGRADE,
        SETTING_RATE,
        SETTING_DEVELOPER,
        SETTING_ABOUT,
        COMMON_MINI_AD,
        COMMON_PERMISSION,
        COMMON_DIVIDER,
        COMMON_LOADING,
        COMMON_SWIPE_HEADER,
        COMMON_SWIPE_HEADER_DARK
    }

    /**
     * Snapshot of the battery's state; for example, level 45 with scale 100 gives a percent of
     * 0.45.
     */
    public static class BatteryInfo {
        public int chargeType;
        public float level;
        public int scale;
        public int status;
        public int health;
        public int temperature;
        public int voltage;
        public int plugged;
        public String technology;
        /** level / scale, 0..1. */
        public float percent;
        public String saverMode;
    }

    public static class CpuInfo {
        public int cores;
        public List<Integer> frequencies;
        public int minFreq;
        public int maxFreq;
        public int curFreq;
        public int usage;
        /** °C, -1000 when no sensor reads. */
        public int temperature;
    }

    public static class RamStats {
        public long total;
        public long used;
        public long free;
        public long available;
    }

    /**
     * AppItem is not the element type of appItems; that list holds AppInfo.
     */
    public static class AppItem {
        public String appName;
        public Drawable icon;
        public String packageName;
        public long size = 0;
        public int count = 0;
        public boolean selected = false;
        public boolean checked = false;
        public String summary;
        public String versionName;
    }

    /**
     * Element type of appItems: an id, a name/value pair and a drawable resource id.
     */
    public static class AppInfo {
        public int id;
        public String name;
        public String value;
        public int iconRes;
    }
}
