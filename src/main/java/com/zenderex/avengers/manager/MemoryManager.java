/*
 * Reports device RAM and storage through static helpers. As a BaseManager, it also samples
 * available RAM each interval for listeners and keeps a 100-entry usage history. Total RAM comes
 * from /proc/meminfo and is cached in a static field by init. A static simulating flag, set
 * through setSimulating, scales reported used memory down by a random factor on API 24 and later.
 * While it is on, every helper built on getAvailableMemory reports the scaled figure.
 */
package com.zenderex.avengers.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import com.zenderex.avengers.settings.PrefsManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MemoryManager extends BaseManager {
    public interface MemoryListener {
        void onMemory(long available);
    }

    private Context context;
    private List<MemoryListener> listeners;
    private List<Integer> history;
    /**
     * Shared across instances and static callers. Only init stores a value, so static calls made
     * before init re-read /proc/meminfo each time.
     */
    private static long totalMemory = 0;
    private static boolean simulating = false;
    /**
     * 0 means not yet drawn. Once drawn, the value stays fixed until setSimulating(false) resets
     * it.
     */
    private static int randomFactor = 0;
    public MemoryManager(Context context) {
        this.context = context;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        // Only the used part is scaled. With 4000 MB total, 1000 MB free and a scale of 0.8, used
        // 3000 becomes 2400, so 1600 is returned. With a scale of 1 this is just availMem.
        return (long) (getTotalMemory() - (getTotalMemory() - memoryInfo.availMem) * getScaleFactor());
    }
    private void recordUsage(Long available) {
        float used = (float) (totalMemory - available) / totalMemory;
        history.add((int) (used * 100));
        if(history.size() > 100) {
            history.remove(0);
        }
    }
    public static void setSimulating(boolean sim) {
        simulating = sim;
        if(simulating) {
            PrefsManager.getInstance().updateLastBoostTime();
        } else {
            randomFactor = 0;
        }
    }
    public static long getUsedMemory(Context context) {
        return getTotalMemory() - getAvailableMemory(context);
    }
    public static float getAvailableRatio(Context context) {
        return (float) getAvailableMemory(context) / getTotalMemory();
    }
    public static long getTotalMemory() {
        if(totalMemory != 0) {
            return totalMemory;
        }
        long memory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8 * 1024);

            // first line is "MemTotal: <kB> kB"
            String[] parts = bufferedReader.readLine().split("\\s+");

            // The value is in kB, so "MemTotal: 3869888 kB" gives 3869888 × 1024 bytes. Any
            // failure returns 0.
            memory = 1024 * (Long.valueOf(parts[1])).longValue();
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memory;
    }
    public static int getUsedPercent(Context context) {
        // An available ratio of 0.25 gives 75, and the cast truncates any fraction.
        return (int) (100 * (1 - getAvailableRatio(context)));
    }
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The long cast on the block count makes the product 64-bit, so large volumes do not
        // overflow int.
        return statFs.getBlockSize() * (long) statFs.getAvailableBlocks();
    }
    public static long getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getBlockSize() * (long) statFs.getBlockCount();
    }
    public static long getAdjustedUsed(Context context) {
        long used = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !simulating) {
            // Returns the share of used memory that simulation would hide, about 10 to 30 percent
            // of it. The factor drawn here is kept and reused once simulation starts.
            used = (long) (getUsedMemory(context) * (1 - getRandomScale()));
        }
        return used;
    }
    private static float getScaleFactor() {
        if(!simulating) {
            return 1.0f;
        }
        return getRandomScale();
    }
    private static float getRandomScale() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 1.0f;
        }
        if(randomFactor == 0) {
            randomFactor = new Random().nextInt(100);
        }
        // A randomFactor of 0 to 99 maps to 0.70 to 0.898, and 50 gives 0.8. A draw of 0 is
        // redrawn on the next call.
        return 0.7f + 0.2f * randomFactor / 100;
    }
    private void notifyUsage() {
        if(status != Status.RUNNING) {
            return;
        }
        postWithObject(2001, 0, getCurrentAvailable());
        postDelayed(1001, interval);
    }

    @Override
    public void init(Looper looper) {
        super.init(looper);
        history = new ArrayList<>();
        totalMemory = getTotalMemory();
    }

    @Override
    protected void onStateMessage(Message msg) {
        switch(msg.what) {
            case 1998:
            case 1001:
                notifyUsage();
                break;
        }
    }
    public void addListener(MemoryListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }
    public long getCurrentAvailable() {
        return getAvailableMemory(context);
    }
    @Override
    protected void onWorkMessage(Message msg) {
        if(listeners == null) {
            return;
        }
        switch (msg.what) {
            case 2001:
                for(MemoryListener listener : listeners) {
                    listener.onMemory((Long) msg.obj);
                }
                // Recorded only after listeners are notified, and not at all while no listener is
                // registered.
                recordUsage((Long) msg.obj);
                break;
        }
    }
    public void removeListener(MemoryListener listener) {
        if(listeners == null) {
            return;
        }
        if(listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
    public List<Integer> getHistory() {
        return history;
    }
}
