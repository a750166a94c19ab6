/*
 * Static helpers over PackageManager, ActivityManager, AppOpsManager and UsageStatsManager. The
 * killer collects candidate names from running process names, cut at any colon, plus every
 * non-system package. It then asks the system to kill the background processes of each candidate
 * that is neither on the stored white list nor this app. Foreground detection needs usage-stats
 * access, which hasUsageStatsAccess checks. Package sizes are requested by reflection and reported
 * later to the given observer.
 */
package com.zenderex.avengers.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.settings.PrefsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Installed packages, running processes and the background-app killer.
 */
public class AppManager {

    /** Every installed package, system ones included. */
    public static List<PackageInfo> getInstalledPackages() {
        return BaseApplication.getInstance().getPackageManager().getInstalledPackages(0);
    }

    /** Type 1: user-installed packages only; any other type: all of them. */
    public static List<PackageInfo> getPackagesByType(Context context, int type) {
        List<PackageInfo> result = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Keeps an entry when no filtering is asked for or when FLAG_SYSTEM is clear: type 0
            // returns everything, type 1 drops system apps.
            if (type != 1 || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                result.add(info);
            }
        }
        return result;
    }

    /** Whether the app is a game. */
    public static boolean isGame(ApplicationInfo info) {
        // The older manifest flag is checked first; the category field exists only from API 26,
        // hence the version guard.
        if ((info.flags & ApplicationInfo.FLAG_IS_GAME) != 0) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && info.category == ApplicationInfo.CATEGORY_GAME;
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; callers get an empty list instead, so they can
        // loop without a check.
        return processes != null ? processes : Collections.<ActivityManager.RunningAppProcessInfo>emptyList();
    }

    public static String stripProcessSuffix(String processName) {
        // A process name such as com.example.app:remote maps to com.example.app; a name without a
        // colon comes back unchanged.
        int index = processName.indexOf(':');
        return index < 0 ? processName : processName.substring(0, index);
    }

    /** The process's proportional set size in bytes. */
    public static long getProcessPss(Context context, ActivityManager.RunningAppProcessInfo info) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.os.Debug.MemoryInfo[] infos = manager.getProcessMemoryInfo(new int[] {info.pid});
        // getTotalPss is in kilobytes; multiplying by 1024L gives bytes in long arithmetic, e.g.
        // 2048 KB gives 2097152. No result gives 0.
        return infos != null && infos.length > 0 ? infos[0].getTotalPss() * 1024L : 0;
    }

    /** Kills the background processes of every running or user package not on the white list. */
    public static void killBackgroundApps(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Set<String> whitelist = PrefsManager.getInstance().getStringSet("KEY_CLEAN_WHITELIST");
        // A list, not a set: a package with several processes, or one that is both running and
        // user-installed, appears more than once and is just asked to be killed again.
        List<String> packages = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo info : getRunningProcesses(context)) {
            packages.add(stripProcessSuffix(info.processName));
        }
        for (PackageInfo info : getPackagesByType(context, 1)) {
            packages.add(info.packageName);
        }
        for (String pkg : packages) {
            // Excludes this app's own package, so the killer never targets itself.
            if (!whitelist.contains(pkg) && !pkg.equals(context.getPackageName())) {
                manager.killBackgroundProcesses(pkg);
            }
        }
    }

    public static boolean hasUsageStatsAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so a
        // default or ignored mode reads as no access.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasUsageAccessSettings(Context context) {
        // Some devices have no activity for this action; checking first lets callers avoid an
        // ActivityNotFoundException when opening it.
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    /** The package last in the foreground, or null without usage access. */
    public static String getForegroundPackage(Context context) {
        if (!hasUsageStatsAccess(context)) {
            return null;
        }
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Only usage from the last hour is considered, queried in daily buckets.
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DateUtils.HOUR_IN_MILLIS, now);
        UsageStats last = null;
        for (UsageStats stat : stats) {
            // Keeps the entry with the latest last-used time; on a tie the earlier entry stays,
            // and an empty result gives null.
            if (last == null || stat.getLastTimeUsed() > last.getLastTimeUsed()) {
                last = stat;
            }
        }
        return last != null ? last.getPackageName() : null;
    }

    /** Calls the hidden PackageManager.getPackageSizeInfo; it answers only below API 26. */
    public static void queryPackageSize(Context context, String pkg, IPackageStatsObserver observer) {
        try {
            PackageManager pm = context.getPackageManager();
            // Resolved by reflection at run time; the sizes arrive later on the observer, not as a
            // return value.
            pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class)
                    .invoke(pm, pkg, observer);
        } catch (Exception e) {
            // Any failure is only logged, in which case the observer is never called.
            e.printStackTrace();
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // Uses the shared thread pool, so several tasks run in parallel instead of queuing on the
        // serial default executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
