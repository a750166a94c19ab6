/*
 * Reads CPU state from sysfs under a configurable root and from /proc/cpuinfo, and runs a
 * self-rescheduling tick on the looper given to init. Message 1998 or 1001 triggers a tick, which
 * reads the current frequencies and the temperature, posts them as work messages 2002 and 2001,
 * and schedules the next tick after interval. onWorkMessage passes them to the listeners and
 * appends a usage sample to a history of at most 100 entries. Unreadable files give null or 0
 * instead of throwing. coreCount bounds every per-core loop.
 */
package com.zenderex.avengers.manager;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Periodically reads CPU temperature and per-core frequencies (kHz) and keeps a 100-sample usage
 * history. The sysfs root is the system property "marvel.sysfs.root" (default /sys).
 */
public class CpuManager extends BaseManager {
    public interface CpuListener {
        /** refresh is true for a fresh, valid reading. */
        void onTempChanged(int temp, boolean refresh);

        void onFreqsChanged(List<Integer> freqs);
    }

    /**
     * Counted when the class loads, so the static helpers work before any instance exists; the
     * constructor counts again.
     */
    public static int coreCount = countCores();
    private Context context;
    private List<CpuListener> listeners;
    private List<Integer> history;

    public CpuManager(Context context) {
        this.context = context;
        coreCount = countCores();
    }

    private static String root() {
        return System.getProperty("marvel.sysfs.root", "/sys");
    }

    private static File cpuDir() {
        return new File(root(), "devices/system/cpu");
    }

    /**
     * Counts entries named "cpu" plus digits, so cpu0 to cpu7 give 8 and cpufreq or cpuidle are
     * skipped; with no match or no directory it uses the runtime's processor count.
     */
    private static int countCores() {
        File[] dirs = cpuDir().listFiles();
        int count = 0;
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.getName().matches("cpu[0-9]+")) {
                    count++;
                }
            }
        }
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    /**
     * First line, trimmed; null for a missing file or any read error.
     */
    private static String readLine(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null line makes parseInt throw, so 0 stands for unreadable.
     */
    private static int readInt(File file) {
        try {
            return Integer.parseInt(readLine(file));
        } catch (Exception e) {
            return 0;
        }
    }

    private static int readFreq(int core, String name) {
        return readInt(new File(cpuDir(), "cpu" + core + "/cpufreq/" + name));
    }

    /** The core's cpuinfo_max_freq; an unreadable core takes the highest readable one, else 1. */
    public static int getMaxFreq(int core) {
        // An offline core usually has no readable max, hence the fallback; 1 instead of 0 keeps
        // the divisions in usageOf and the presenters from dividing by zero.
        int freq = readFreq(core, "cpuinfo_max_freq");
        if (freq > 0) {
            return freq;
        }
        for (int i = 0; i < coreCount; i++) {
            freq = Math.max(freq, readFreq(i, "cpuinfo_max_freq"));
        }
        return freq > 0 ? freq : 1;
    }

    public static int getMaxFreq() {
        int max = 0;
        for (int i = 0; i < coreCount; i++) {
            max = Math.max(max, getMaxFreq(i));
        }
        return max;
    }

    /**
     * Lowest positive minimum over the cores; 0 when none can be read.
     */
    public static int getMinFreq() {
        int min = 0;
        for (int i = 0; i < coreCount; i++) {
            int freq = readFreq(i, "cpuinfo_min_freq");
            if (freq > 0 && (min == 0 || freq < min)) {
                min = freq;
            }
        }
        return min;
    }

    /** scaling_cur_freq per core in index order, 0 for an offline core. */
    public static List<Integer> getCurFreqs() {
        List<Integer> freqs = new ArrayList<>();
        for (int i = 0; i < coreCount; i++) {
            freqs.add(readFreq(i, "scaling_cur_freq"));
        }
        return freqs;
    }

    /** The average current frequency over the cores. */
    public static int getCurFreq() {
        // Offline cores count as 0, so cores at 1800000 and 0 average to 900000.
        long sum = 0;
        for (int freq : getCurFreqs()) {
            sum += freq;
        }
        return (int) (sum / coreCount);
    }

    /** 0-100: the average of current over maximum frequency. */
    public static int getUsage() {
        return usageOf(getCurFreqs());
    }

    /**
     * Integer percent per core, then averaged and capped: 1500000 of 2000000 gives 75, an offline
     * core gives 0, and the average is 37; an empty list gives 0.
     */
    private static int usageOf(List<Integer> freqs) {
        int percent = 0;
        for (int i = 0; i < freqs.size(); i++) {
            percent += freqs.get(i) * 100 / getMaxFreq(i);
        }
        return Math.min(percent / Math.max(freqs.size(), 1), 100);
    }

    /** °C from the thermal zones, preferring one whose type names the CPU; -1000 when none reads. */
    public static int getTemperature() {
        File[] zones = new File(root(), "class/thermal").listFiles();
        Integer any = null;
        if (zones != null) {
            for (File zone : zones) {
                String temp = readLine(new File(zone, "temp"));
                if (!zone.getName().startsWith("thermal_zone") || temp == null || !temp.matches("-?[0-9]+")) {
                    continue;
                }
                int value = Integer.parseInt(temp);
                // Values above 1000 in magnitude are taken as millidegrees, so 45000 becomes 45
                // and 45 stays 45.
                value = Math.abs(value) > 1000 ? value / 1000 : value;
                String type = readLine(new File(zone, "type"));
                if (type != null && type.toLowerCase().contains("cpu")) {
                    return value;
                }
                if (any == null) {
                    any = value;
                }
            }
        }
        // Without a CPU-named zone, the first valid zone in listing order wins; -1000 is the value
        // onWorkMessage treats as not refreshed.
        return any != null ? any : -1000;
    }

    public static String getCpuName() {
        String modelName = null;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(":", 2);
                if (parts.length < 2 || parts[1].trim().isEmpty()) {
                    continue;
                }
                String key = parts[0].trim();
                // Hardware wins wherever it appears; otherwise the first model name or Processor
                // line is used, else Build.HARDWARE.
                if (key.equals("Hardware")) {
                    return parts[1].trim();
                }
                if (modelName == null && (key.equals("model name") || key.equals("Processor"))) {
                    modelName = parts[1].trim();
                }
            }
        } catch (Exception ignored) {
        }
        return modelName != null ? modelName : Build.HARDWARE;
    }

    private void tick() {
        // No reschedule once stopped, which ends the tick chain.
        if (status != Status.RUNNING) {
            return;
        }
        // The frequencies go first: they add the sample to the history that the temperature's
        // listeners (the widgets) read.
        postWithObject(2002, 0, getCurFreqs());
        postWithArg(2001, 0, getTemperature());
        postDelayed(1001, interval);
    }

    @Override
    public void init(android.os.Looper looper) {
        super.init(looper);
        // Created again on each init, so earlier samples are dropped.
        history = new ArrayList<>();
    }

    @Override
    protected void onStateMessage(Message msg) {
        switch (msg.what) {
            case 1998:
            case 1001:
                tick();
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onWorkMessage(Message msg) {
        // With no listeners it returns before adding to history, so samples build up only while
        // something listens.
        if (listeners == null) {
            return;
        }
        switch (msg.what) {
            case 2001:
                // Iterates over a copy, so a listener can remove itself during the callback
                // without a ConcurrentModificationException.
                for (CpuListener listener : new ArrayList<>(listeners)) {
                    listener.onTempChanged(msg.arg1, msg.arg1 != -1000);
                }
                break;
            case 2002:
                List<Integer> freqs = (List<Integer>) msg.obj;
                for (CpuListener listener : new ArrayList<>(listeners)) {
                    listener.onFreqsChanged(freqs);
                }
                history.add(usageOf(freqs));
                // Keeps the newest 100 samples by removing the oldest.
                if (history.size() > 100) {
                    history.remove(0);
                }
                break;
        }
    }

    public void addListener(CpuListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are allowed: a listener added twice is called twice, and one remove drops
        // only one entry.
        listeners.add(listener);
    }

    public void removeListener(CpuListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public List<Integer> getUsageHistory() {
        // This is the live list that onWorkMessage appends to and trims, not a copy.
        return history;
    }
}
