/*
 * Samples battery state every interval and fans it out to listeners in two ways. Each tick reads
 * the sticky battery broadcast and sends it through the work handler as onBatteryUpdate. A
 * receiver registered in start calls onBatteryChanged whenever the system broadcasts a change.
 * Ticks also feed levelHistory, a capped list of percent samples. Listeners are created lazily by
 * addListener, and with none registered both paths return early.
 */
package com.zenderex.avengers.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

public class BatteryManager extends BaseManager {
    public interface BatteryListener {
        void onBatteryChanged(MarvelModel.BatteryInfo batteryInfo);

        void onBatteryUpdate(MarvelModel.BatteryInfo batteryInfo);
    }
    private Context context;
    private List<BatteryListener> listeners;
    /**
     * Starts at zero so that the first update always records a sample.
     */
    private long lastRecordTime = 0;
    private List<Integer> levelHistory;
    public BatteryManager(Context context) {
        this.context = context;
    }
    public static MarvelModel.BatteryInfo readBatteryInfo() {
        MarvelModel.BatteryInfo batteryInfo = new MarvelModel.BatteryInfo();
        try {
            // Passing a null receiver only returns the last sticky battery intent, without
            // registering anything.
            Intent batteryIntent = BaseApplication.getInstance().getApplicationContext().registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if(batteryIntent != null && batteryIntent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                batteryInfo.level = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
                batteryInfo.scale = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 0);
                batteryInfo.plugged = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
                batteryInfo.health = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_HEALTH, 
                        android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN);
                batteryInfo.status = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS,
                        android.os.BatteryManager.BATTERY_STATUS_UNKNOWN);
                batteryInfo.voltage = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 0);
                // The extra is in tenths of a degree Celsius, and integer division truncates, so
                // 287 becomes 28.
                batteryInfo.temperature = batteryIntent.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                // With level 45 and scale 100 this gives 0.45. A missing scale extra defaults to
                // 0, and the float division then yields NaN or infinity instead of throwing.
                batteryInfo.percent = (float) batteryInfo.level / batteryInfo.scale;
            }
        } catch(Exception ignored) {

        }
        // Any exception leaves the fields not yet set at their defaults, rather than failing the
        // caller.
        return batteryInfo;

    }
    private void tick() {
        if(status != Status.RUNNING) {
            return;
        }
        MarvelModel.BatteryInfo batteryInfo = readBatteryInfo();
        if(batteryInfo != null) {
            postWithObject(2001, 0, batteryInfo);
        }
        // Reschedules itself. The chain ends once status leaves RUNNING or pending state messages
        // are cleared.
        postDelayed(1001, interval);
    }
    /**
     * Runs on the main thread, so onBatteryChanged is delivered there, unlike onBatteryUpdate,
     * which arrives on the work handler's thread.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(listeners == null) {
                return;
            }
            if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                MarvelModel.BatteryInfo batteryInfo = new MarvelModel.BatteryInfo();
                batteryInfo.level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
                batteryInfo.scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 0);
                batteryInfo.plugged = intent.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
                batteryInfo.health = intent.getIntExtra(android.os.BatteryManager.EXTRA_HEALTH,
                        android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN);
                batteryInfo.status = intent.getIntExtra(android.os.BatteryManager.EXTRA_STATUS,
                        android.os.BatteryManager.BATTERY_STATUS_UNKNOWN);
                batteryInfo.voltage = intent.getIntExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 0);
                batteryInfo.temperature = intent.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                batteryInfo.percent = (float) batteryInfo.level / batteryInfo.scale;

                for(BatteryListener listener : listeners) {
                    listener.onBatteryChanged(batteryInfo);
                }
            }
        }
    };

    @Override
    public void start() {
        /*
         * 注册电池信息广播
         */
        super.start();
        // Registering for the sticky action also delivers the current battery state to the
        // receiver right away.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void init(android.os.Looper looper) {
        super.init(looper);
        // Created in init, so getLevelHistory returns null before init, and onWorkMessage relies
        // on init having run.
        levelHistory = new ArrayList<>();
    }

    @Override
    protected void onStateMessage(Message msg) {
        // 1998 (start) takes the first sample immediately, and 1001 is the self-posted follow-up.
        switch (msg.what) {
            case 1998:
            case 1001:
                tick();
                break;
        }
    }

    public void addListener(BatteryListener batteryListener) {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(batteryListener);
    }
    public List<Integer> getLevelHistory() {
        return levelHistory;
    }
    @Override
    protected void onWorkMessage(Message msg) {
        if(listeners == null) {
            return;
        }
        switch (msg.what) {
            case 2001:
                for(BatteryListener listener : listeners) {
                    listener.onBatteryUpdate((MarvelModel.BatteryInfo) msg.obj);
                }
                // record the level at most every four minutes, keeping the last 100 samples
                if(System.currentTimeMillis() - lastRecordTime >= 1000 * 60 * 4) {
                    lastRecordTime = System.currentTimeMillis();
                    MarvelModel.BatteryInfo batteryInfo = (MarvelModel.BatteryInfo) msg.obj;
                    // A percent of 0.5 is stored as 50. When the list passes 100 entries, the
                    // oldest is dropped.
                    levelHistory.add((int)(batteryInfo.percent * 100));
                    if(levelHistory.size() > 100) {
                        levelHistory.remove(0);
                    }
                }
                break;
        }
    }
    public void removeListener(BatteryListener batteryListener) {
        if(listeners == null) {
            return;
        }
        // remove deletes only the first equal entry, so a listener added twice stays registered
        // once.
        if(listeners.contains(batteryListener)) {
            listeners.remove(batteryListener);
        }
    }
}
