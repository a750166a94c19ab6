/*
 * Fallback collector run by the android-job library when MarvelService is not running. schedule
 * registers a periodic job tagged "JobCheckPoint" (a 15-minute interval with a 5-minute flex), and
 * JobFactory turns that tag into this class. onRunJob returns at once if the service is found
 * running. Otherwise it opens the stats database, notes the foreground package and refreshes
 * widgets. It then logs the battery once, followed by up to five rounds of CPU temperature, CPU
 * frequency and memory, 10 seconds apart. The log methods rely on the database and packageName
 * fields that onRunJob sets first.
 */
package com.zenderex.avengers.service;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.zenderex.avengers.helper.BatteryHelper;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.helper.WidgetUpdater;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.manager.FloatingManager;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.manager.TempWarningManager;
import com.zenderex.avengers.model.MarvelModel.BatteryInfo;
import com.zenderex.avengers.utils.AppManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * desc: 数据保底收集任务
 */
public class CollectJob extends Job{

    /**
     * 注册周期任务
     */
    public static void schedule() {
        // The tag must match the case in JobFactory.create, or no job is built for it.
        new JobRequest.Builder("JobCheckPoint")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .build()
                .schedule();

    }

    /** 当前前台运行的应用 */
    private String packageName;

    /** 数据库操作 */
    private SQLiteDatabase database;

    /**
     * 获取当前 CPU 温度
     */
    private void logCpuTemp() {

        // The int reading feeds the floating window, the warning check (second argument 0 here, 1
        // in logBattery) and the stored row.
        int temp = CpuManager.getTemperature();

        String tempS = FormatHelper.formatTemperature(temp);
        FloatingManager.getInstance().updateCpu(tempS);

        // 温度警告
        TempWarningManager.showTempWarning(temp, 0);

        ContentValues values = new ContentValues();
        // Rows are keyed by FormatHelper.toDayKey of the current time, not by raw milliseconds,
        // the same as MarvelService's rows.
        values.put("time", FormatHelper.toDayKey(System.currentTimeMillis()));
        values.put("temp", temp);

        // When no foreground package was found, the package column is simply left out of the row.
        if (packageName != null) {
            values.put("package", packageName);
        }

        database.insert("cpu_temp", null, values);
    }

    /**
     * 获取当前 CPU 频率
     */
    private void logCpuFreq() {

        List<Integer> freq = CpuManager.getCurFreqs();

        // Example: frequencies [1200, 800] become "1200,800," with a trailing comma; an empty list
        // stores "".
        StringBuilder sb = new StringBuilder();
        for (Integer value : freq) {
            sb.append(value).append(",");
        }

        ContentValues values = new ContentValues();
        values.put("time", FormatHelper.toDayKey(System.currentTimeMillis()));
        values.put("freq", sb.toString());

        if (packageName != null) {
            values.put("package", packageName);
        }

        // The table name is spelled exactly as in MarvelService's handler, so both writers fill
        // the same table.
        database.insert("cpu_ferq", null, values);
    }

    /**
     * 获取当前 电池信息
     */
    private void logBattery() {
        // Read directly from BatteryManager, because no listener feeds this job.
        BatteryInfo batteryInfo = BatteryManager.readBatteryInfo();

        // 浮窗显示
        String tempS = FormatHelper.formatTemperature(batteryInfo.temperature);
        FloatingManager.getInstance().updateBat(tempS);

        // 温度警告
        TempWarningManager.showTempWarning(batteryInfo.temperature, 1);

        // 数据库记录
        ContentValues values = new ContentValues();
        values.put("time", FormatHelper.toDayKey(System.currentTimeMillis()));
        values.put("level", batteryInfo.level);
        values.put("temp", batteryInfo.temperature);

        // Only level and temperature are stored; the snapshot below is kept separately through
        // BatteryHelper.
        database.insert("battery", null, values);

        // 更新电池数据快照
        BatteryHelper.saveSnapshot();
    }

    /**
     * 获取当前 内存信息
     */
    private void logMemory() {
        // Available memory is stored and the used percent is only shown; each comes from its own
        // call.
        long available = MemoryManager.getAvailableMemory(getContext());
        int percent = MemoryManager.getUsedPercent(getContext());

        // 浮窗显示
        FloatingManager.getInstance().updateRam(String.valueOf(percent) + "%");

        // 数据库记录
        ContentValues values = new ContentValues();
        values.put("time", FormatHelper.toDayKey(System.currentTimeMillis()));
        values.put("avail", available);

        database.insert("memory", null, values);
    }

    /**
     * 检查 MarvelService 服务是否正常运行
     *
     * @return 是否正常运行
     */
    private boolean isServiceRunning() {
        String serviceName = MarvelService.class.getName();
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 200 running services and matches by fully qualified class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(200)) {
            if (serviceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns SUCCESS on every path, including when the service is already up and nothing is
     * collected.
     */
    @Override
    protected Result onRunJob(Params jobParams) {

        // 检查 MarvelService 服务是否已经启动运行
        if (isServiceRunning()) {
            return Result.SUCCESS;
        }

        // 打开数据库
        StatsDbHelper dbHelper = new StatsDbHelper(getContext());
        // Opened before any log method runs, since each of them inserts through this field.
        database = dbHelper.getWritableDatabase();

        // 获取当前运行的应用
        packageName = AppManager.getForegroundPackage(getContext());

        // 刷新桌面组件
        WidgetUpdater.refreshWidgets(getContext());

        // 获取电池信息
        logBattery();

        // 每隔 10 秒采集一次, 共 5 次
        for (int i=0; i<5; i++) {

            // 检查 MarvelService 服务是否已经启动运行
            if (isServiceRunning()) {
                // The service has started since the last check, so it takes over collecting and
                // this run stops early.
                break;
            }

            // 获取cpu温度
            logCpuTemp();

            // 获取cpu频率
            logCpuFreq();

            // 获取内存数据
            logMemory();

            try {
                // Blocks the job's thread, so a full run lasts about 50 seconds (five 10-second
                // sleeps, the last one after the final round); an interrupt only prints a trace
                // and the loop goes on.
                Thread.sleep(TimeUnit.SECONDS.toMillis(10));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 关闭数据库
        dbHelper.close();
        // Reached after the database is closed, whether the loop ran all five rounds or stopped
        // early.
        return Result.SUCCESS;
    }
}
