/*
 * Builds a fake sysfs tree in a temporary folder and checks what CpuManager reads from it: core
 * count, per-core and overall frequencies, usage, temperature, and the curve label on the
 * single-core sheet. onRoot() points the sysfs-root system property at the folder only while a
 * check runs. Each check constructs CpuManager inside onRoot() before reading its static members.
 */
package com.zenderex.avengers.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.designed4you.monster.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.activity.FunctionCpuActivity;
import com.zenderex.dante.StartTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CpuManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void write(String path, String value) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            // The trailing newline matches the shape of kernel sysfs files.
            writer.write(value + "\n");
        }
    }

    @Test
    public void readsCoresFrequenciesAndTemperatureFromSysfsRoot() throws IOException {
        write("devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "2000000");
        write("devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", "300000");
        write("devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "1000000");
        write("devices/system/cpu/cpu1/cpufreq/cpuinfo_max_freq", "1000000");
        write("devices/system/cpu/cpu1/cpufreq/scaling_cur_freq", "1000000");
        // cpu2 has no cpufreq folder, like an offline core, and the bare cpufreq folder beside the
        // cores must not count as a core.
        new File(folder.getRoot(), "devices/system/cpu/cpu2").mkdirs();
        new File(folder.getRoot(), "devices/system/cpu/cpufreq").mkdirs();
        write("class/thermal/thermal_zone0/type", "battery");
        write("class/thermal/thermal_zone0/temp", "35000");
        // Two zones: a battery zone at 35000 and a CPU-typed zone at 48500, both in thousandths of
        // a degree.
        write("class/thermal/thermal_zone1/type", "cpu-1-0");
        write("class/thermal/thermal_zone1/temp", "48500");
        onRoot(this::readings);
    }

    @Test
    public void oneCoreSheetScalesItsFrequencyCurveToTheCoreMaximum() throws IOException {
        // A single core with a 1500000 kHz maximum should label the top of its curve 1500 mhz,
        // whatever its current 1200000.
        write("devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "1500000");
        write("devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq", "300000");
        write("devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "1200000");
        onRoot(() -> {
            new CpuManager(BaseApplication.getInstance());
            StartTest.bindService();
            Activity sheet = Robolectric.buildActivity(FunctionCpuActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TextView max = sheet.findViewById(R.id.cpu_single).findViewById(R.id.curve_y_max);
            assertEquals("1500 mhz", max.getText().toString());
        });
    }

    /** Runs the check with the folder as the device's sysfs. */
    private void onRoot(Runnable check) {
        String root = System.getProperty("marvel.sysfs.root");
        // In finally, the previous value is put back, or the property is cleared if there was
        // none, so a failing check does not leave the fake root for later tests.
        System.setProperty("marvel.sysfs.root", folder.getRoot().getPath());
        try {
            check.run();
        } finally {
            if (root != null) {
                System.setProperty("marvel.sysfs.root", root);
            } else {
                System.clearProperty("marvel.sysfs.root");
            }
        }
    }

    private void readings() {
        new CpuManager(BaseApplication.getInstance());

        // cpu0, cpu1 and cpu2 count as cores; the cpufreq folder does not.
        assertEquals(3, CpuManager.coreCount);
        assertEquals(Arrays.asList(1000000, 1000000, 0), CpuManager.getCurFreqs());
        // an offline core without cpufreq takes the highest readable maximum, never 0
        assertEquals(2000000, CpuManager.getMaxFreq(2));
        assertEquals(2000000, CpuManager.getMaxFreq());
        assertEquals(300000, CpuManager.getMinFreq());
        // The overall current frequency is the integer mean of the per-core list: (1000000 +
        // 1000000 + 0) / 3 = 666666.
        assertEquals(666666, CpuManager.getCurFreq());
        // Usage per core is current over maximum: cpu0 gives 1000000/2000000 = 50 %, cpu1 100 %
        // and cpu2 0 %, averaged to 50.
        assertEquals((50 + 100 + 0) / 3, CpuManager.getUsage());
        // The CPU-typed zone wins over the battery zone, and 48500 is truncated to 48.
        assertEquals(48, CpuManager.getTemperature());

        new File(folder.getRoot(), "class/thermal/thermal_zone1/temp").delete();
        // Without the CPU zone's reading, the battery zone's 35000 gives 35; with no readable zone
        // the result is -1000.
        assertEquals(35, CpuManager.getTemperature());
        new File(folder.getRoot(), "class/thermal/thermal_zone0/temp").delete();
        assertEquals(-1000, CpuManager.getTemperature());
    }
}
