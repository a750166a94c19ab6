/*
 * Opens the app's screens under Robolectric with the service bound and storage granted, and finds
 * cards by model type. It checks what their clicks do to prefs, managers, started activities,
 * toasts and the overlay window. It then binds single models to test how presenters compute CPU
 * percentages, frequency curves and recycled cards. card() binds fresh holders from a list's
 * CardAdapter so any row can be reached, and bind() shows one model in its own adapter.
 * installApp() registers packages with the shadow package manager so the app lists have entries.
 */
package com.zenderex.avengers.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.designed4you.monster.R;
import com.zenderex.avengers.activity.FunctionAppActivity;
import com.zenderex.avengers.activity.FunctionBoostActivity;
import com.zenderex.avengers.activity.FunctionCleanActivity;
import com.zenderex.avengers.activity.GameAddActivity;
import com.zenderex.avengers.activity.MemBoostActivity;
import com.zenderex.avengers.activity.SettingActivity;
import com.zenderex.avengers.activity.WhistListActivity;
import com.zenderex.avengers.adapter.CardAdapter;
import com.zenderex.avengers.fragment.MemAppFragment;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.model.MarvelModel.ModelType;
import com.zenderex.avengers.service.MarvelService;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.dante.HomeActivity;
import com.zenderex.dante.HostTest;
import com.zenderex.dante.StartTest;
import com.zenderex.walkr.theme.ThemeManager;
import com.zenderex.walkr.view.FloatingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 6, 7, 3, 8, 13, 17 through the screens that show the cards; then the presenters' own rules. */
@RunWith(RobolectricTestRunner.class)
public class PresentersTest extends HostTest {
    /**
     * Bound afresh in setUp for every test; tests read its database helper.
     */
    private MarvelService service;

    @Before
    public void setUp() {
        service = StartTest.bindService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.STORAGE);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup() runs create, start and resume, and idle() lets background loading finish before
        // the caller reads views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StartTest.idle();
        return activity;
    }

    /** The card the list shows for the first model of this type (named, if name is given). */
    public static View card(RecyclerView list, ModelType type, String name) {
        CardAdapter adapter = (CardAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Other model types are skipped. The type's ordinal is passed as the view type, so
            // this relies on CardAdapter using ordinals as its view types.
            if (adapter.getItem(i).type != type) continue;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, type.ordinal());
            // The holder is bound outside the list and never attached, so any position can be
            // reached without scrolling, and clicks go straight to the listeners set during
            // binding.
            adapter.bindViewHolder(holder, i);
            if (name == null || name.equals(text(holder.itemView, R.id.app_name))) return holder.itemView;
        }
        // Reached only when no card matches both the type and, if given, the name.
        throw new AssertionError(type + " " + name + " not shown");
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    public static void installApp(String pkg, CharSequence label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The label becomes the app's nonLocalizedLabel, so a SpannableString passed here reaches
        // the app lists as styled text.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A card bound by CardAdapter, as a list would do it. */
    private static View bind(MarvelModel model) {
        // Each call builds its own activity and single-model adapter. The view type comes from
        // getItemViewType(0), and the view is added to a FrameLayout content view so it sits in a
        // window hierarchy like a listed card.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        CardAdapter adapter = new CardAdapter();
        adapter.setDataList(new ArrayList<>(Arrays.asList(model)));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        parent.addView(holder.itemView);
        return holder.itemView;
    }

    @Test
    public void settingsSwitchesChangeThemeAndUnitAndAreStored() throws Exception {
        RecyclerView rows = open(SettingActivity.class, null).findViewById(R.id.bottom_dialog_content);
        // The starting values are read first, so each toggle check works from either state.
        boolean celsius = TempManager.getInstance().isCelsius();
        card(rows, ModelType.SETTING_TEMP_UNIT, null).findViewById(R.id.switch_button).performClick();
        assertEquals(!celsius, TempManager.getInstance().isCelsius());
        assertEquals(!celsius, PrefsManager.getInstance().getBoolean("KEY_TEMP_CELSIUS", true));

        boolean night = ThemeManager.getInstance().isNight();
        card(rows, ModelType.SETTING_DARK_THEME, null).findViewById(R.id.switch_button).performClick();
        assertEquals(!night, ThemeManager.getInstance().isNight());
        assertEquals(!night, PrefsManager.getInstance().isNightMode());

        card(rows, ModelType.SETTING_THEME, null).findViewById(R.id.theme_stark).performClick();
        assertEquals("MARVEL_THEME_STARK", ThemeManager.getInstance().getName());
        assertEquals("MARVEL_THEME_STARK", PrefsManager.getInstance().getTheme());
        // Celsius is put back to true, the pref's default, so later tests see that unit.
        TempManager.getInstance().setCelsius(true);
    }

    @Test
    public void whiteListRowOpensTheListWhoseSwitchStoresTheSet() throws Exception {
        installApp("com.example.notes", "Notes");
        SettingActivity sheet = open(SettingActivity.class, null);
        card((RecyclerView) sheet.findViewById(R.id.bottom_dialog_content), ModelType.SETTING_WHITE_LIST, null).performClick();
        // The click only starts an activity; the captured intent is then used to open the list as
        // the sheet would.
        Intent intent = shadowOf(sheet).getNextStartedActivity();
        assertEquals(WhistListActivity.class.getName(), intent.getComponent().getClassName());

        RecyclerView rows = open(WhistListActivity.class, intent).findViewById(R.id.bottom_dialog_content);
        View toggle = card(rows, ModelType.RAM_WHITELIST_ITEM, "Notes").findViewById(R.id.app_switch);
        toggle.performClick();
        assertTrue(PrefsManager.getInstance().getStringSet("KEY_CLEAN_WHITELIST").contains("com.example.notes"));
        toggle.performClick();
        assertFalse(PrefsManager.getInstance().getStringSet("KEY_CLEAN_WHITELIST").contains("com.example.notes"));
    }

    @Test
    public void aGameWhoseLabelIsStyledTextIsListedOnEveryScreen() throws Exception {
        installApp("com.example.bold", new SpannableString("Bold"));
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Marking the stored package as a game and clearing KEY_HAVE_SCANED_GAME lets the home
        // screen pick it up, so its grid holds exactly this one game.
        shadowOf(pm).getInternalMutablePackageInfo("com.example.bold").applicationInfo.flags |= ApplicationInfo.FLAG_IS_GAME;
        PrefsManager.getInstance().setBoolean("KEY_HAVE_SCANED_GAME", false);
        CardAdapter grid = (CardAdapter) ((RecyclerView) open(HomeActivity.class, null).findViewById(R.id.recycler_view)).getAdapter();
        assertEquals(1, grid.getItemCount());

        // Each lookup fails inside card() unless that screen shows the app under the plain text
        // "Bold", so the styled label must turn into the same string everywhere.
        card((RecyclerView) open(GameAddActivity.class, null).findViewById(R.id.bottom_dialog_content), ModelType.GAME_LIST_ITEM, "Bold");
        card((RecyclerView) open(WhistListActivity.class, null).findViewById(R.id.bottom_dialog_content), ModelType.RAM_WHITELIST_ITEM, "Bold");
        card((RecyclerView) open(MemBoostActivity.class, null).findViewById(R.id.bottom_dialog_content), ModelType.RAM_BOOST_TASKS_AFTER_N, "Bold");
        card((RecyclerView) open(FunctionAppActivity.class, null).findViewById(R.id.bottom_dialog_content), ModelType.APP_INO_ITEM_SWIPE, "Bold");
        // MemAppFragment is a page, not an activity, so it is added to a bare FragmentActivity.
        FragmentActivity shell = open(FragmentActivity.class, null);
        shell.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MemAppFragment()).commitNow();
        StartTest.idle();
        card((RecyclerView) shell.findViewById(R.id.recycler_view), ModelType.APP_INO_ITEM, "Bold");
    }

    @Test
    public void gameTickAddsTheGameToTheGridAndUntickRemovesIt() throws Exception {
        installApp("com.example.chess", "Chess");
        HomeActivity home = open(HomeActivity.class, null);
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        int games = grid.getAdapter().getItemCount();
        home.findViewById(R.id.add_game_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        RecyclerView rows = open(GameAddActivity.class, intent).findViewById(R.id.bottom_dialog_content);
        View tick = card(rows, ModelType.GAME_LIST_ITEM, "Chess").findViewById(R.id.item_check);

        // Ticking stores the game through the service. After idling, the home grid, still open,
        // grows by one and the records read back start with the ticked package; unticking returns
        // the grid to its old count.
        tick.performClick();
        StartTest.idle();
        assertEquals(games + 1, grid.getAdapter().getItemCount());
        assertEquals("com.example.chess", service.getDbHelper().getGameBoostRecords(1000).get(0).packageName);
        tick.performClick();
        StartTest.idle();
        assertEquals(games, grid.getAdapter().getItemCount());
    }

    @Test
    public void floatWindowSwitchShowsADraggableOverlayWithTheFigures() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        RecyclerView rows = open(SettingActivity.class, null).findViewById(R.id.bottom_dialog_content);
        View floatSwitch = card(rows, ModelType.SETTING_FLOAT_WINDOW, null).findViewById(R.id.switch_button);
        floatSwitch.performClick();
        StartTest.idle();
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        FloatingView overlay = null;
        // The window manager shadow lists each view added to it; the last FloatingView in that
        // list is taken as the overlay.
        for (View view : windows.getViews()) {
            if (view instanceof FloatingView) overlay = (FloatingView) view;
        }
        overlay.getChildAt(0).performClick();
        assertEquals(FormatHelper.formatTemperature(CpuManager.getTemperature()), text(overlay, R.id.text_cpu));
        assertTrue(text(overlay, R.id.text_ram).matches("\\d+%"));
        // the rectangle's window wraps its three lines, not the screen
        int screen = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST);
        overlay.measure(screen, screen);
        View lines = (View) overlay.findViewById(R.id.text_cpu).getParent();
        assertEquals(lines.getMeasuredWidth() + "x" + lines.getMeasuredHeight(), overlay.getMeasuredWidth() + "x" + overlay.getMeasuredHeight());

        int x = PrefsManager.getInstance().getInt("FLOATING_DESKTOP_POS_X", 0);
        long now = android.os.SystemClock.uptimeMillis();
        // All three events share one timestamp; the pointer goes down at x 10 and moves to 110,
        // then 130.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 10, 0));
        // The stored X grows by 120, the total travel 130 - 10, and is saved while the finger
        // moves, with no ACTION_UP sent.
        assertEquals(x + 120, PrefsManager.getInstance().getInt("FLOATING_DESKTOP_POS_X", 0));
        floatSwitch.performClick();
        StartTest.idle();
        // Switching off removes that same view from the window manager.
        assertFalse(windows.getViews().contains(overlay));
    }

    @Test
    public void floatButtonsBoostOrSayThereIsNothingToClean() throws Exception {
        FunctionBoostActivity sheet = open(FunctionBoostActivity.class, null);
        sheet.findViewById(R.id.action_button).performClick();
        assertEquals(MemBoostActivity.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());

        // storage here holds no junk, so the scan finds none
        open(FunctionCleanActivity.class, null).findViewById(R.id.action_button).performClick();
        // With no junk found, the scan ends in the no-need toast, and no dialog has been shown at
        // all.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rom_clean_state_no_need), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cpuPercentIsTheAverageShareOfEachCoresMaximumCappedAt100() {
        MarvelModel model = new MarvelModel(ModelType.CPU_SUMMARY);
        // -1000 is what CpuManager reports with no readable temperature zone, so the card is bound
        // without a temperature reading.
        model.cpuInfo.temperature = -1000;
        model.cpuInfo.frequencies = new ArrayList<>();
        for (int i = 0; i < CpuManager.coreCount; i++) {
            // Even-numbered cores run at half their own maximum and odd ones at 0, so each core
            // adds 50 or 0 percent. With four cores the expected text is (50 + 0 + 50 + 0) / 4 =
            // 25.
            model.cpuInfo.frequencies.add(CpuManager.getMaxFreq(i) * (i % 2 == 0 ? 1 : 0) / 2);
        }
        int expected = 0;
        for (int i = 0; i < CpuManager.coreCount; i++) expected += i % 2 == 0 ? 50 : 0;
        assertEquals(String.valueOf(expected / CpuManager.coreCount), text(bind(model), R.id.pie_percent));

        for (int i = 0; i < CpuManager.coreCount; i++) {
            // At three times its maximum each core's share would be 300 %, yet the card shows 100.
            model.cpuInfo.frequencies.set(i, CpuManager.getMaxFreq(i) * 3);
        }
        assertEquals("100", text(bind(model), R.id.pie_percent));
    }

    @Test
    public void frequencyHistoryCurveShowsAverageMinMaxOldestToNewest() {
        StatsDbHelper db = service.getDbHelper();
        MarvelModel model = new MarvelModel(ModelType.ANALYSIS_CPU_FREQ_SINGLE);
        model.cpuFreqHistory = new ArrayList<>();
        long newest = 1_700_000_000_000L;
        for (int i = 0; i < 9; i++) {
            // newest first: 2800 MHz now, 1200 MHz eight minutes ago
            List<Integer> cores = Arrays.asList(2_800_000 - i * 200_000, 0);
            // Every record carries the same app name; CpuFreqRecord is an inner class of
            // StatsDbHelper, hence db.new.
            model.cpuFreqHistory.add(db.new CpuFreqRecord(newest - i * 60_000L, cores, "app"));
        }
        // With nine records the card still shows its empty tip; the tenth added below hides it.
        assertEquals(View.VISIBLE, bind(model).findViewById(R.id.empty_tip).getVisibility());

        model.cpuFreqHistory.add(db.new CpuFreqRecord(newest - 9 * 60_000L, Arrays.asList(1_000_000, 0), "app"));
        View card = bind(model);
        assertEquals(View.GONE, card.findViewById(R.id.empty_tip).getVisibility());
        String avg = RuntimeEnvironment.getApplication().getString(R.string.avg);
        // 1900 is the mean of the ten nonzero readings: 9 * (2800 + 1200) / 2 + 1000 = 19000 over
        // 10. The zero second core is left out of it.
        assertEquals(avg + "1900 mhz", text(card, R.id.avg_value));
        assertTrue(text(card, R.id.min_value).endsWith("1000 mhz"));
        assertTrue(text(card, R.id.max_value).endsWith("2800 mhz"));
        long oldest = newest - 9 * 60_000L;
        // The list runs newest first, yet the curve's left label is the oldest time and its right
        // label the newest.
        assertEquals(FormatHelper.formatClock(oldest) + " " + FormatHelper.formatDay(oldest), text(card, R.id.curve_x_min));
        assertEquals(FormatHelper.formatClock(newest) + " " + FormatHelper.formatDay(newest), text(card, R.id.curve_x_max));
    }

    @Test
    public void recycledBatteryCardsFollowNeitherTheUnitNorTheBattery() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CardAdapter adapter = new CardAdapter();
        MarvelModel temps = new MarvelModel(ModelType.BAT_TEMPS);
        temps.batteryHistory = new ArrayList<>();
        adapter.setDataList(new ArrayList<>(Arrays.asList(temps,
                new MarvelModel(ModelType.BAT_DETAIL), new MarvelModel(ModelType.BAT_SAVE_SUMMARY))));
        // One followed view per model, in list order: curve_y_max on the temperature card,
        // temp_value on the detail card and save_title on the saver summary.
        int[] followed = {R.id.curve_y_max, R.id.temp_value, R.id.save_title};
        List<TextView> texts = new ArrayList<>();
        for (int i = 0; i < followed.length; i++) {
            // the list binds the card, then recycles it when it scrolls away
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            adapter.onViewRecycled(holder);
            texts.add((TextView) holder.itemView.findViewById(followed[i]));
            // Overwriting the text after recycling marks it, so any later update from a listener
            // would replace "recycled".
            texts.get(i).setText("recycled");
        }
        boolean celsius = TempManager.getInstance().isCelsius();
        // Flipping the unit and back fires two unit changes but ends at the starting unit, leaving
        // later tests unaffected.
        TempManager.getInstance().setCelsius(!celsius);
        TempManager.getInstance().setCelsius(celsius);
        // The sticky broadcast reports level 50 on a scale of 100; idling delivers it before the
        // texts are checked.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        StartTest.idle();
        for (TextView text : texts) {
            assertEquals("recycled", text.getText().toString());
        }
    }

    @Test
    public void warningThresholdAcceptsOnly30To80() throws Exception {
        PrefsManager.getInstance().setBoolean("KEY_WARNING_SWITCH", true);
        RecyclerView rows = open(SettingActivity.class, null).findViewById(R.id.bottom_dialog_content);
        View alarm = card(rows, ModelType.SETTING_TEMP_ALARM, null);
        // -1 marks a missing pref, and the rejected entry is checked against whatever value was
        // stored before.
        int before = PrefsManager.getInstance().getInt("KEY_WARNING_CPU", -1);

        alarm.findViewById(R.id.threshold_cpu).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.input_edit)).setText("25");
        dialog.findViewById(R.id.input_button_positive).performClick();
        // 25 is below 30, so the range toast shows and the stored value stays put.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.set_warning_range_C), ShadowToast.getTextOfLatestToast());
        assertEquals(before, PrefsManager.getInstance().getInt("KEY_WARNING_CPU", -1));

        ((TextView) dialog.findViewById(R.id.input_edit)).setText("45");
        // The same dialog's views take the second entry; 45 is stored and shown on the card as
        // formatted by FormatHelper.
        dialog.findViewById(R.id.input_button_positive).performClick();
        assertEquals(45, PrefsManager.getInstance().getInt("KEY_WARNING_CPU", -1));
        assertEquals(FormatHelper.formatTemperatureNumber(45), text(alarm, R.id.threshold_cpu));
    }
}
