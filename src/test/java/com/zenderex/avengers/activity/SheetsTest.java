package com.zenderex.avengers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.designed4you.monster.R;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.dante.HomeScreenTest;
import com.zenderex.dante.StartTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6, 10-12, 14, 15: the settings sheet and the sheets the widgets and other apps open. */
@RunWith(RobolectricTestRunner.class)
public class SheetsTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StartTest.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        StartTest.stopStandIns();
    }

    @Before
    public void setUp() {
        StartTest.bindService();
        // MarvelActivity binds the service before any sheet opens.
        Robolectric.buildActivity(com.zenderex.dante.HomeActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the activity Android picks for an implicit intent, as a widget tap does. */
    private Activity open(String action) throws Exception {
        Intent intent = new Intent(action);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StartTest.idle();
        return activity;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsSheetShowsItsRows() throws Exception {
        SettingActivity sheet = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StartTest.idle();
        RecyclerView rows = sheet.findViewById(R.id.bottom_dialog_content);
        // header, theme, dark, notification, float, alarm, unit, white list, rate, more apps, about
        assertEquals(11, rows.getAdapter().getItemCount());
        assertTrue(rows.getChildCount() > 1);
    }

    @Test
    public void ramWidgetOpensMemorySheetWithMemoryFigures() throws Exception {
        Activity sheet = open("RAM_OPEN_MARVEL");
        assertTrue(sheet instanceof FunctionBoostActivity);
        View summary = sheet.findViewById(R.id.ram_summary);
        assertEquals(FormatHelper.formatSizeOrDash(MemoryManager.getTotalMemory()), text(summary, R.id.total_value));
    }

    @Test
    public void cpuBatteryDeviceAndAppSheetsShowTheirCards() throws Exception {
        Activity cpu = open("CPU_OPEN_MARVEL");
        assertTrue(cpu instanceof FunctionCpuActivity);
        assertNotEquals("", text(cpu.findViewById(R.id.cpu_summary), R.id.pie_percent));

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("temperature", 310);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        Activity bat = open("BAT_OPEN_MARVEL");
        assertTrue(bat instanceof FunctionBatteryActivity);
        assertEquals("80", text(bat.findViewById(R.id.bat_summary), R.id.histogram_percent));

        FunctionDeviceActivity device = Robolectric.buildActivity(FunctionDeviceActivity.class).setup().get();
        ViewGroup rows = device.findViewById(R.id.device_cpu).findViewById(R.id.device_container);
        assertTrue(rows.getChildCount() >= 2);

        HomeScreenTest.installGame();
        FunctionAppActivity apps = Robolectric.buildActivity(FunctionAppActivity.class).setup().get();
        StartTest.idle();
        RecyclerView list = apps.findViewById(R.id.bottom_dialog_content);
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }
}
