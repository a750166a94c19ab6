/*
 * Long-running service that turns CPU, battery and memory readings from the application's managers
 * into floating-window text, temperature warnings, widget and notification refreshes, and database
 * rows written at most once every four minutes per kind. onCreate registers the listeners, opens
 * the stats database and starts a background HandlerThread. The listeners build ContentValues on
 * the thread that calls them, and sendLog queues them for ServiceHandler, which does the inserts
 * and deletes on that thread by message code. Bound clients reach the instance through
 * LocalBinder, and Connection stores it in BaseApplication. onDestroy unregisters everything and
 * closes the database only after the queued writes have run.
 */
package com.zenderex.avengers.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.BatteryHelper;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.helper.WidgetUpdater;
import com.zenderex.avengers.helper.WidgetViews;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.manager.FloatingManager;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.manager.TempWarningManager;
import com.zenderex.avengers.model.MarvelModel.BatteryInfo;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.utils.AppUtil;
import com.zenderex.walkr.utils.NotificationUtil;

import java.util.List;

/**
 * desc: 后台常驻服务,在消息线程中记录监控数据
 */
public class MarvelService extends Service implements TempManager.TempListener{

    /**
     * Opened in onCreate and used by ServiceHandler on the background thread for every queued
     * write.
     */
    private SQLiteDatabase database;

    /**
     * Stays null until the end of a successful onCreate; sendLog and onDestroy check for null
     * before using it.
     */
    private ServiceHandler serviceHandler;

    /**
     * Also returned by getDbHelper, and used directly by the CPU listener for the daily cleanup.
     */
    private StatsDbHelper dbHelper;

    /**
     * CPU 数据读取监听器
     */
    private CpuManager.CpuListener cpuListener = new CpuManager.CpuListener() {

        /** 记录上次写入的时间 */
        private long lastTempTime = 0L;

        /** 记录上次写入的时间 */
        private long lastFreqTime = 0L;

        /** 上次清理数据的时间 */
        private long lastDailyTime = 0L;

        @Override
        public void onTempChanged(int temp, boolean refresh) {
            if (refresh) {

                // Only refresh readings drive the UI work; the floating window, widgets and
                // notification all update before the storage throttle below.
                String tempS = FormatHelper.formatTemperature(temp);
                FloatingManager.getInstance().updateCpu(tempS);

                // 温度警告
                TempWarningManager.showTempWarning(temp, 0);

                // 刷新桌面组件
                WidgetUpdater.refreshWidgets(getApplicationContext());

                // 刷新通知栏
                updateNotification();

                // 存入数据库
                long time = System.currentTimeMillis();
                // A reading within 4 minutes of the last stored one is dropped here, after the UI
                // above has already updated.
                if (time - lastTempTime < 240000L) {
                    return;
                } else {
                    // The clock restarts only when a row is actually stored, so at most one
                    // temperature row is kept per four minutes.
                    lastTempTime = time;
                }

                ContentValues values = new ContentValues();
                values.put("time", FormatHelper.toDayKey(System.currentTimeMillis()));
                values.put("temp", temp);

                String pkgName = AppManager.getForegroundPackage(getApplicationContext());
                if (pkgName != null) {
                    values.put("package", pkgName);
                }

                // Code 1001 makes ServiceHandler insert these values into cpu_temp on the service
                // thread.
                sendLog(1001, 0, values);

                // 每天清理一次旧数据
                if (time - lastDailyTime > DateUtils.DAY_IN_MILLIS) {
                    // lastDailyTime starts at 0, so the first stored reading triggers the cleanup;
                    // after that it runs on this listener's thread, not on the handler.
                    lastDailyTime = time;
                    dbHelper.deleteOldRecords();
                }
            }
        }

        @Override
        public void onFreqsChanged(List<Integer> freq) {

            // 记录频率
            long time = System.currentTimeMillis();
            // The same 240000 ms (four minutes) throttle, with its own timestamp; frequency
            // readings update no UI.
            if (time - lastFreqTime < 240000L) {
                return;
            } else {
                lastFreqTime = time;
            }

            // Example: [1200, 800] becomes "1200,800," with a trailing comma, matching
            // CollectJob's format.
            StringBuilder sb = new StringBuilder();
            for (Integer value : freq) {
                sb.append(value).append(",");
            }

            ContentValues values = new ContentValues();
            values.put("time", FormatHelper.toDayKey(System.currentTimeMillis()));
            values.put("freq", sb.toString());

            String pkgName = AppManager.getForegroundPackage(getApplicationContext());
            if (pkgName != null) {
                values.put("package", pkgName);
            }

            // Code 1002 makes ServiceHandler insert into the cpu_ferq table.
            sendLog(1002, 0, values);
        }
    };

    /**
     * 内存变化监听器
     */
    private MemoryManager.MemoryListener memoryListener = new MemoryManager.MemoryListener() {

        /** 上次写入的时间 */
        private long lastTime = 0L;

        /** 内存总量 */
        private long totalMemory = 0;

        @Override
        public void onMemory(long available) {
            // 浮窗显示
            if (totalMemory == 0) {
                // Fetched once, on the first reading; 0 also means not yet fetched.
                totalMemory = MemoryManager.getTotalMemory();
            }
            // Example: total 4000 and available 1000 give (3000 / 4000f) * 100 = 75, shown as
            // "75%"; the int cast truncates any fraction.
            int percent = (int) (((totalMemory - available) / (float) totalMemory) * 100);
            FloatingManager.getInstance().updateRam(String.valueOf(percent) + "%");

            // 数据库记录
            long time = System.currentTimeMillis();
            // The floating window updates on every reading; only the stored row is throttled to
            // one per four minutes.
            if (time - lastTime < 240000L) {
                return;
            } else {
                lastTime = time;
            }

            ContentValues values = new ContentValues();
            values.put("time", FormatHelper.toDayKey(System.currentTimeMillis()));
            values.put("avail", available);

            // Code 1004 makes ServiceHandler insert into the memory table.
            sendLog(1004, 0, values);
        }
    };

    /**
     * 电池温度监听器
     */
    private BatteryManager.BatteryListener batteryListener = new BatteryManager.BatteryListener() {

        /** 上次写入的时间 */
        private long lastTime = 0L;

        @Override
        public void onBatteryChanged(BatteryInfo data) {
            // Only the notification is refreshed here; the floating window, warnings and storage
            // are handled in onBatteryUpdate.
            updateNotification();
        }

        @Override
        public void onBatteryUpdate(BatteryInfo data) {

            if (data == null) {
                // A null update is dropped before any UI or storage step.
                return;
            }

            // 浮窗显示
            String tempS = FormatHelper.formatTemperature(data.temperature);
            FloatingManager.getInstance().updateBat(tempS);

            // 温度警告
            TempWarningManager.showTempWarning(data.temperature, 1);

            // 数据库记录
            long time = System.currentTimeMillis();
            if (time - lastTime < 240000L) {
                return;
            } else {
                lastTime = time;
            }

            ContentValues values = new ContentValues();
            values.put("time", FormatHelper.toDayKey(System.currentTimeMillis()));
            values.put("level", data.level);
            values.put("temp", data.temperature);

            // Code 1003 makes ServiceHandler insert into the battery table; the snapshot is then
            // saved on this listener's thread.
            sendLog(1003, 0, values);

            // 更新电池数据快照
            BatteryHelper.saveSnapshot();

        }
    };

    /**
     * 更新通知
     */
    private void updateNotification() {
        // 刷新通知栏
        if (PrefsManager.getInstance().isNotifyEnabled()) {

            // The text re-reads the CPU temperature, used memory percent and battery temperature
            // itself, rather than taking any listener's argument.
            Context context = getApplicationContext();

            String title = AppUtil.getAppName(getApplicationContext()) + " " + getString(R.string.notify_ongoing_title);

            Notification notification = NotificationUtil.buildNotification(context,
                    getString(R.string.notify_content_cpu) + " " + FormatHelper.formatTemperature(CpuManager.getTemperature())
                            + " | " + getString(R.string.notify_content_ram) + " " + String.valueOf(MemoryManager.getUsedPercent(context)) + "%"
                            + " | " + getString(R.string.notify_content_battery) + " " + FormatHelper.formatTemperature(BatteryManager.readBatteryInfo().temperature),
                    title,
                    WidgetViews.createOpenActivityIntent(context, "CPU_OPEN_MARVEL"),
                    AppUtil.getIcon(context, R.drawable.logo_marvel),
                    R.drawable.logo_notification,
                    true);

            // Calling startForeground again with the same id 100 replaces the shown notification;
            // when notifications are off, stopForeground(true) leaves the foreground state and
            // removes it.
            startForeground(100, notification);
        } else {
            stopForeground(true);
        }
    }

    /**
     * 发送到消息线程写入数据库
     *
     * @param what 消息类型
     * @param delay 延迟
     * @param values 数据内容
     */
    private void sendLog(int what, int delay, Object values) {
        // Readings can arrive before onCreate has made the handler, or after a failed onCreate.
        if (serviceHandler == null) return;
        // Every caller in this file passes a delay of 0, so each message goes straight to the end
        // of the queue and writes keep their arrival order.
        Message message = serviceHandler.obtainMessage();
        message.what = what;
        message.obj = values;
        serviceHandler.sendMessageDelayed(message, delay);
    }

    public StatsDbHelper getDbHelper() {
        // Null until onCreate has created the helper.
        return dbHelper;
    }

    /**
     * 绑定器
     */
    public class LocalBinder extends Binder {
        public MarvelService getService() {
            // Returns the service object itself, which only works for clients in the same process.
            return MarvelService.this;
        }
    }

    /**
     * The binding every screen uses: hands the service to the application and posts SYNC_ALL.
     */
    public static class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder from this service's onBind.
            BaseApplication.getInstance().setMarvelService(((LocalBinder) service).getService());
            // Posted only after the service is stored, so SYNC_ALL subscribers can already reach
            // it through BaseApplication.
            de.greenrobot.event.EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.SYNC_ALL));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Do nothing.
        }
    }

    /**
     * 游戏进入加速
     */
    public void logGameBoost(String pkgName) {
        // The game_boost row records the current day key and package; removeGameBoost deletes by
        // that package.
        ContentValues values = new ContentValues();
        values.put("time", FormatHelper.toDayKey(System.currentTimeMillis()));
        values.put("package", pkgName);
        sendLog(1005, 0, values);
    }

    /**
     * 游戏退出加速
     */
    public void removeGameBoost(String pkgName) {
        // Sends the bare package string, not ContentValues, which is why case 1006 casts msg.obj
        // to String.
        sendLog(1006, 0, pkgName);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder, and all of them point to this same service.
        return new LocalBinder();
    }

    // 消息队列线程
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Codes 1001 to 1005 carry ContentValues for an insert, and 1006 carries a package
            // name; any other code is ignored.
            switch (msg.what) {
                case 1001:
                    database.insert("cpu_temp", null, (ContentValues) msg.obj);
                    break;
                case 1002:
                    database.insert("cpu_ferq", null, (ContentValues) msg.obj);
                    break;
                case 1003:
                    database.insert("battery", null, (ContentValues) msg.obj);
                    break;
                case 1004:
                    database.insert("memory", null, (ContentValues) msg.obj);
                    break;
                case 1005:
                    database.insert("game_boost", null, (ContentValues) msg.obj);
                    break;
                case 1006:
                    String pkgName = (String) msg.obj;
                    // Removes every game_boost row for that package, not just the latest one.
                    database.delete("game_boost", "package=?", new String[] {pkgName});
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TempManager.getInstance().addListener(this);

        // Background priority keeps database writes off the main thread; getLooper waits until the
        // thread's looper is ready.
        HandlerThread thread = new HandlerThread("service_thread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Looper looper = thread.getLooper();

        // If either check fails or any setup step throws, the looper quits and the service stops;
        // serviceHandler stays null, so later readings are dropped in sendLog.
        if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getCpuManager() != null) {

            try {
                // 注册数据监听
                BaseApplication.getInstance().getCpuManager().addListener(cpuListener);

                BaseApplication.getInstance().getBatteryManager().addListener(batteryListener);

                BaseApplication.getInstance().getMemoryManager().addListener(memoryListener);

                // 创建数据库
                dbHelper = new StatsDbHelper(getBaseContext());
                database = dbHelper.getWritableDatabase();

            } catch (Throwable e) {
                looper.quit();
                stopSelf();
                return;
            }

        } else {
            looper.quit();
            stopSelf();
            return;
        }

        // Created only after the database is open, so no message can reach handleMessage before
        // database is set.
        serviceHandler = new ServiceHandler(looper);

        // 显示桌面悬浮
        if (PrefsManager.getInstance().isFloatingDesktopEnabled()) {
            // Shows the floating window at startup when its preference is on; later changes come
            // in through onEventMainThread.
            FloatingManager.getInstance().requestShow();
        }

        // Subscribes onEventMainThread for the floating-window switch, style and transparency
        // messages.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        de.greenrobot.event.EventBus.getDefault().unregister(this);
        TempManager.getInstance().removeListener(this);

        // onCreate may have stopped before it found the managers or opened the database.
        if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getCpuManager() != null) {
            // Guarded by the same check as in onCreate, so each call reaches a manager that
            // exists.
            BaseApplication.getInstance().getCpuManager().removeListener(cpuListener);
            BaseApplication.getInstance().getBatteryManager().removeListener(batteryListener);
            BaseApplication.getInstance().getMemoryManager().removeListener(memoryListener);
        }

        if (serviceHandler != null) {
            // The writes already queued run first; then the database closes and the thread ends.
            serviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This runs on the handler's thread, so Looper.myLooper() is the service
                    // thread's looper, and quitting it ends that thread.
                    dbHelper.close();
                    Looper.myLooper().quit();
                }
            });
        } else if (dbHelper != null) {
            // Closes a helper that onCreate created before it gave up.
            dbHelper.close();
        }
    }

    /**
     * 服务事件回调
     *
     * @param msg 消息
     */
    public void onEventMainThread(EventBusHelper.EventMessage msg) {
        if (msg.type == EventBusHelper.Type.FLOAT_DESKTOP_SWITCH) {
            // FLOAT_DESKTOP_SWITCH carries a Boolean in data; the cast and unboxing expect it to
            // be set.
            boolean isEnabled = (Boolean) msg.data;
            if (isEnabled) {
                FloatingManager.getInstance().requestShow();
            } else {
                FloatingManager.getInstance().requestHide();
            }
        } else if (msg.type == EventBusHelper.Type.FLOAT_DESKTOP_STYLE) {
            FloatingManager.getInstance().requestRefreshType();
        } else if (msg.type == EventBusHelper.Type.FLOAT_DESKTOP_TRANS || msg.type == EventBusHelper.Type.FLOAT_STATUS_TRANS) {
            // Both transparency settings lead to the same view refresh.
            FloatingManager.getInstance().requestRefreshViews();
        }
    }

    @Override
    public void onCelsiusChanged(boolean isCelsius) {

        // Redraws the notification and the floating views so their temperatures use the new unit.
        if (PrefsManager.getInstance().isNotifyEnabled()) {
            updateNotification();
        }

        if (PrefsManager.getInstance().isFloatingDesktopEnabled()) {
            FloatingManager.getInstance().refreshAll();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // MarvelReceive uses startForegroundService on Android O and later, which requires the
        // service to call startForeground; updateNotification does this when notifications are on.
        updateNotification();
        return super.onStartCommand(intent, flags, startId);
    }
}
