/*
 * Robolectric tests for the sheets opened by widgets, shortcuts and implicit intents. They check
 * the memory boost from the widget and from the one-tap shortcut, how the settings sheet renders,
 * that a destroyed sheet ignores night mode, how the curve view redraws after a resize, and the
 * battery tiles, which ask for write-settings before toggling. Each test starts with the service
 * binder bound, and most idle the main looper or advance its clock before reading views.
 */
package com.zenderex.avengers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.designed4you.monster.R;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.helper.WidgetViews;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.PresentersTest;
import com.zenderex.avengers.utils.SystemSettings;
import com.zenderex.avengers.view.MathCurveView;
import com.zenderex.dante.HomeScreenTest;
import com.zenderex.dante.HostTest;
import com.zenderex.dante.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6, 8-12, 14, 15: the settings sheet, the boosts and the sheets the widgets and other apps open. */
@RunWith(RobolectricTestRunner.class)
public class SheetsTest extends HostTest {

    @Before
    public void setUp() {
        // The host's part: the service's binder. Each sheet binds it itself, with no MarvelActivity before it.
        StartTest.bindService();
    }

    /** Opens the activity Android picks for an implicit intent, as a widget tap does. */
    private Activity open(String action) throws Exception {
        // The intent is made explicit with the resolved component, and Class.forName loads that
        // class, so Robolectric builds the very activity the system would pick.
        Intent intent = new Intent(action);
        // resolveActivity returns null when no activity declares the action; the next line then
        // throws NullPointerException and fails the test.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        StartTest.idle();
        return activity;
    }

    /**
     * Throws NullPointerException when id is absent from card, and ClassCastException when it
     * names a view that is not a TextView.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void widgetBoostButtonKillsTheTickedAppsAndShowsTheFreedRam() throws Exception {
        HomeScreenTest.installGame();
        PresentersTest.installApp("com.example.zebra", "Zebra");
        MemoryManager.setSimulating(false);
        Application app = RuntimeEnvironment.getApplication();
        // The widget's remote views are applied into a plain FrameLayout, so their click intents
        // can be fired with performClick.
        View widget = WidgetViews.buildMarvelWidget(app, R.layout.widget_view_marvel).apply(app, new FrameLayout(app));
        // a tap on the figures opens this app's CPU sheet, whatever other app declares the action
        widget.findViewById(R.id.content_container).performClick();
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getPackage());
        widget.findViewById(R.id.boost_container).performClick();
        // The sheet is built from the intent the boost tap started, so it receives exactly what
        // the widget sent.
        MemBoostActivity sheet = Robolectric.buildActivity(MemBoostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        StartTest.idle();
        RecyclerView rows = sheet.findViewById(R.id.bottom_dialog_content);
        // Five items are expected with the game and Zebra installed; Zebra's row is then found by
        // its model type and label, and its check box is tapped to untick it.
        assertEquals(5, rows.getAdapter().getItemCount());
        PresentersTest.card(rows, MarvelModel.ModelType.RAM_BOOST_TASKS_AFTER_N, "Zebra").findViewById(R.id.item_check).performClick();

        sheet.findViewById(R.id.button_clean).performClick();
        StartTest.idle();
        // Advancing the main looper's clock by four seconds lets the boost's delayed steps run
        // before the result is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        // the apps are killed in install order; the unticked one, installed last, is spared
        assertEquals("com.example.game", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        String freed = text(sheet.getWindow().getDecorView(), R.id.boost_result);
        assertTrue(freed.startsWith(app.getString(R.string.ram_boost_freed)));
        // A freed figure that ends in the formatting of zero would mean nothing was freed.
        assertFalse(freed.endsWith(FormatHelper.formatSizeOrDash(0)));
    }

    @Test
    public void oneBoostShortcutSpinsBesideItsIconKillsAppsShowsThePercentFreedAndCloses() throws Exception {
        HomeScreenTest.installGame();
        MemoryManager.setSimulating(false);
        Application app = RuntimeEnvironment.getApplication();
        Intent shortcut = new Intent(Intent.ACTION_MAIN).setClass(app, OneBoostActivity.class);
        // The source bounds act as a launcher icon spanning 10,100 to 74,164; the container's top
        // margin must then equal the icon's top, 100.
        shortcut.setSourceBounds(new Rect(10, 100, 74, 164));
        OneBoostActivity boost = Robolectric.buildActivity(OneBoostActivity.class, shortcut).setup().get();
        assertEquals(100, ((ViewGroup.MarginLayoutParams) boost.findViewById(R.id.boost_container).getLayoutParams()).topMargin);
        // Before idling, the description still shows the in-progress string.
        assertEquals(app.getString(R.string.boost_ing), text(boost.getWindow().getDecorView(), R.id.description));

        StartTest.idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        String speedup = text(boost.getWindow().getDecorView(), R.id.description);
        // The pattern needs a whole percent of at least 1 with no leading zero, such as 12,
        // followed by a space and the speedup string.
        assertTrue(speedup, speedup.matches("[1-9]\\d*% " + app.getString(R.string.ram_boost_speedup)));
        assertEquals("com.example.game", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // Three more seconds, five in all, and the sheet must be finishing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(boost.isFinishing());
    }

    /**
     * Native graphics mode makes draw produce real pixels, which the swatch checks read back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsSheetShowsItsRows() throws Exception {
        SettingActivity sheet = Robolectric.buildActivity(SettingActivity.class).setup().get();
        StartTest.idle();
        RecyclerView rows = sheet.findViewById(R.id.bottom_dialog_content);
        // header, theme, dark, notification, float, alarm, unit, white list, rate, more apps, about
        assertEquals(11, rows.getAdapter().getItemCount());
        // More than one child shows that the rows were actually laid out, not just counted by the
        // adapter.
        assertTrue(rows.getChildCount() > 1);

        // each theme swatch fills with its colour; a tap rings the chosen one
        View stark = sheet.findViewById(R.id.theme_stark);
        View hulk = sheet.findViewById(R.id.theme_hulk);
        stark.performClick();
        // At its horizontal centre, each swatch shows its own colour.
        assertEquals(sheet.getColor(R.color.red_primary), pixel(stark, stark.getWidth() / 2));
        assertEquals(sheet.getColor(R.color.green_primary), pixel(hulk, hulk.getWidth() / 2));
        // One pixel in from the left edge, the tapped stark swatch shows red_dark as its ring,
        // while hulk's, left unchosen, stays transparent at 0.
        assertEquals(sheet.getColor(R.color.red_dark), pixel(stark, 1));
        assertEquals(0, pixel(hulk, 1));
    }

    @Test
    public void aClosedSheetNoLongerFollowsNightMode() throws Exception {
        ActivityController<SettingActivity> sheet = Robolectric.buildActivity(SettingActivity.class).setup();
        // The sheet is fully destroyed before the inherited check, so assertNightModeLeavesAlone
        // tests a sheet that is already closed.
        sheet.pause().stop().destroy();
        assertNightModeLeavesAlone(sheet.get());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCurveMadeTallerDrawsItsPointsAtTheNewHeight() {
        MathCurveView curve = new MathCurveView(RuntimeEnvironment.getApplication());
        // With max x 2 and two points both at 50, the curve is a flat line at half of the 0..100
        // range.
        curve.setMaxX(2);
        curve.addPoint(50f);
        curve.addPoint(50f);
        Bitmap bitmap = null;
        // Laying out at height 100 and then 300 checks that the second draw uses the new height
        // rather than the first.
        for (int height : new int[] {100, 300}) {
            curve.layout(0, 0, 100, height);
            bitmap = Bitmap.createBitmap(100, height, Bitmap.Config.ARGB_8888);
            curve.draw(new Canvas(bitmap));
        }
        // half of 0..100 lies at y 150 of 300: above it, between the grid lines, nothing is filled
        assertEquals(0, bitmap.getPixel(45, 135));
        // Below the line, at y 165, the fill is drawn.
        assertNotEquals(0, bitmap.getPixel(45, 165));
    }

    /** The colour the view draws at this x on its middle row. */
    private static int pixel(View view, int x) {
        // createBitmap throws IllegalArgumentException for a zero width or height, so the view
        // must be laid out before this is called.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, view.getHeight() / 2);
    }

    @Test
    public void ramWidgetOpensMemorySheetWithMemoryFigures() throws Exception {
        // The memory action resolves to FunctionBoostActivity, whose summary must show the
        // formatted total memory.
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

        // A sticky battery broadcast of level 80 on a scale of 100 is sent before the sheet opens,
        // so the sheet can read it as 80.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("scale", 100).putExtra("temperature", 310);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        Activity bat = open("BAT_OPEN_MARVEL");
        assertTrue(bat instanceof FunctionBatteryActivity);
        assertEquals("80", text(bat.findViewById(R.id.bat_summary), R.id.histogram_percent));

        FunctionDeviceActivity device = Robolectric.buildActivity(FunctionDeviceActivity.class).setup().get();
        // The device sheet's CPU card must hold at least two rows.
        ViewGroup rows = device.findViewById(R.id.device_cpu).findViewById(R.id.device_container);
        assertTrue(rows.getChildCount() >= 2);

        HomeScreenTest.installGame();
        FunctionAppActivity apps = Robolectric.buildActivity(FunctionAppActivity.class).setup().get();
        StartTest.idle();
        RecyclerView list = apps.findViewById(R.id.bottom_dialog_content);
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }

    /**
     * The order matches the tiles array in the test below: wifi, bluetooth, rotation, then auto.
     */
    private static boolean[] tileStates(Application app) {
        return new boolean[] {SystemSettings.isWifiEnabled(app), SystemSettings.isBluetoothEnabled(app),
                SystemSettings.isAutoRotateEnabled(app), SystemSettings.isAutoEnabled(app)};
    }

    @Test
    public void batteryTilesAskForWriteSettingsThenToggle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity bat = open("BAT_OPEN_MARVEL");
        int[] tiles = {R.id.setting_wifi_container, R.id.setting_bluetooth_container,
                R.id.setting_rotation_container, R.id.setting_auto_container};
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With write-settings left at the default mode, tapping the wifi tile must not change wifi
        // and opens a dialog instead.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        boolean[] before = tileStates(app);
        bat.findViewById(tiles[0]).performClick();
        assertEquals(before[0], SystemSettings.isWifiEnabled(app));

        // the dialog sends the user to the system's write-settings page, who allows it there
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button_positive).performClick();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // PermissionActivity starts the system page for a result; the test then grants the op and
        // returns RESULT_OK, after which the activity must be finishing.
        Intent system = shadowOf(asking).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, system.getAction());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(asking).receiveResult(system, Activity.RESULT_OK, null);
        assertTrue(asking.isFinishing());

        // With the op allowed, each tap toggles its setting, so every state afterwards must be the
        // inverse of its start.
        for (int tile : tiles) {
            bat.findViewById(tile).performClick();
        }
        boolean[] after = tileStates(app);
        for (int i = 0; i < tiles.length; i++) {
            assertEquals(!before[i], after[i]);
        }
    }
}
