/*
 * Hosts each list page in a bare FragmentActivity under Robolectric and checks several things: the
 * page's card count, that a reattached page rebuilds its cards, and that an open time picker
 * survives recreation. It also checks that the battery saver page writes device settings and puts
 * them back. show() adds a page and idles, card() scrolls a position into view, and pickTime() and
 * choose() drive the dialogs. device() folds six settings into one string, and the assertions
 * compare that string whole.
 */
package com.zenderex.avengers.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.designed4you.monster.R;
import com.zenderex.avengers.utils.SystemSettings;
import com.zenderex.dante.HostTest;
import com.zenderex.dante.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** Jobs 22-23: each page loads its cards when a plain FragmentActivity adds it. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest extends HostTest {

    /**
     * Each call builds a new activity. commitNow creates the page's view at once, and
     * StartTest.idle() lets its loading finish, so callers can read the list straight away.
     */
    private static FragmentActivity show(ListFragment page) throws Exception {
        FragmentActivity shell = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shell.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        StartTest.idle();
        return shell;
    }

    /**
     * Counts the adapter's items, not the laid-out views, so cards below the fold and the two
     * divider rows are included.
     */
    private int cards(ListFragment page) throws Exception {
        RecyclerView list = show(page).findViewById(R.id.recycler_view);
        return list.getAdapter().getItemCount();
    }

    /** The card the list shows at this position, scrolled into view. */
    private static View card(FragmentActivity shell, int position) {
        RecyclerView list = shell.findViewById(R.id.recycler_view);
        // Scrolling and then idling the main looper for 100 ms gives the list a layout pass.
        // Without it an off-screen position has no view holder and the itemView access throws.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a window time on the card and sets the picker to this minute of the day. */
    private static void pickTime(FragmentActivity shell, View card, int id, int minuteOfDay) {
        card.findViewById(id).performClick();
        // The click only schedules the picker's DialogFragment; running pending transactions adds
        // it, so the tag lookup finds it.
        shell.getSupportFragmentManager().executePendingTransactions();
        String tag = id == R.id.time_start ? "StartTimePicker" : "EndTimePicker";
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) shell.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // Adding 1440 before the modulo wraps either way past midnight: -1 gives 1439, i.e. 23:59,
        // and 1500 gives 2940 % 1440 = 60, i.e. 01:00. It wraps only once, so minuteOfDay must
        // stay above -1440.
        picker.updateTime((minuteOfDay + 1440) % 1440 / 60, (minuteOfDay + 1440) % 60);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks an option in the dialog a tap on the custom card's label opens. */
    private static void choose(View card, int label, int option) {
        card.findViewById(label).performClick();
        // Both lookups take the latest dialog, so the option click must not open another one.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button_positive).performClick();
    }

    /** Wi-Fi, Bluetooth, haptic, brightness, screen timeout, ringer as the device has them now. */
    private static String device() {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver settings = app.getContentResolver();
        // Booleans print as true/false, the three Settings.System values print as ints with -1
        // when absent, and the ringer mode prints as its AudioManager constant, all joined by
        // single spaces.
        return SystemSettings.isWifiEnabled(app) + " " + SystemSettings.isBluetoothEnabled(app) + " "
                + Settings.System.getInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1) + " "
                + Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1) + " "
                + Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1) + " "
                + ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

    @Test
    public void eachPageLoadsItsCards() throws Exception {
        StartTest.bindService();
        // two dividers around the cards of each page
        assertEquals(2 + 4, cards(new BatInfoFragment()));
        assertEquals(2 + 5, cards(new BatSaveFragment()));
        assertEquals(2 + 3, cards(new CpuCurFragment()));
        assertEquals(2 + 4, cards(new CpuDeviceFragment()));
        assertEquals(2 + 4, cards(new MemBoostFragment()));
        assertEquals(2 + 7, cards(new MemCleanFragment()));
        assertEquals(true, cards(new CpuAnaFragment()) > 2);
        assertEquals(true, cards(new MemAppFragment()) > 2);
    }

    @Test
    public void aPageComesBackWithItsCardsAndItsPickerOutlivesRotation() throws Exception {
        StartTest.bindService();
        BatSaveFragment page = new BatSaveFragment();
        ActivityController<FragmentActivity> shell = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager pages = shell.get().getSupportFragmentManager();
        pages.beginTransaction().add(android.R.id.content, page).commitNow();
        StartTest.idle();
        // a pager detaches the page and attaches it again: the new view keeps the cards
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        StartTest.idle();
        assertEquals(2 + 5, ((RecyclerView) shell.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // the sleep window's picker is open when the device turns, then the user confirms a time
        card(shell.get(), 4).findViewById(R.id.time_start).performClick();
        // Flushing the click's transaction adds the picker fragment before recreate(), so it is
        // saved and restored with the activity.
        pages.executePendingTransactions();
        shell.recreate();
        // Searches the new activity's fragment manager, since recreate() replaced the old
        // activity. There is no assertion: the test passes if the restored picker is found and
        // confirming it throws nothing.
        DialogFragment picker = (DialogFragment) shell.get().getSupportFragmentManager().findFragmentByTag("StartTimePicker");
        ((TimePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void saverAppliesEachModeToTheDeviceAndPutsItBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver settings = app.getContentResolver();
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        Settings.System.putInt(settings, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        SystemSettings.setBluetoothEnabled(app, true);
        String own = "true true 1 200 120000 " + AudioManager.RINGER_MODE_NORMAL;
        // Wi-Fi is not set above, so this also checks that the environment reports it on before
        // any page runs.
        assertEquals(own, device());
        String silent = " " + AudioManager.RINGER_MODE_SILENT;
        StartTest.bindService();
        FragmentActivity shell = show(new BatSaveFragment());

        // without write-settings the switch asks for it and stays off with the saver
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_DEFAULT withdraws the write-settings grant as the app sees it; MODE_ALLOWED below
        // restores it before the next tap.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        CompoundButton saver = card(shell, 1).findViewById(R.id.switch_button);
        saver.performClick();
        assertEquals(false, saver.isChecked());
        assertEquals(own, device());
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);

        // With permission the switch turns on classic mode: Bluetooth and haptics off, brightness
        // 127, a 30 s timeout and a silent ringer, with Wi-Fi left on.
        card(shell, 1).findViewById(R.id.switch_button).performClick();
        assertEquals("true false 0 127 30000" + silent, device()); // classic
        // Ticking the card at position 3 selects long life, which also turns Wi-Fi off and drops
        // brightness to 51 and the timeout to 15 s.
        card(shell, 3).findViewById(R.id.item_check).performClick();
        assertEquals("false false 0 51 15000" + silent, device()); // long life

        // sleep: outside its window the device keeps its own settings, inside it saves
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        View sleep = card(shell, 4);
        sleep.findViewById(R.id.item_check).performClick();
        // A window from one to two hours ahead excludes now, so the device returns to its own
        // settings although long life was ticked.
        pickTime(shell, sleep, R.id.time_start, now + 60);
        pickTime(shell, sleep, R.id.time_end, now + 120);
        assertEquals(own, device());
        // A start one minute in the past puts now inside the window, and long life's values apply
        // again.
        pickTime(shell, sleep, R.id.time_start, now - 1);
        assertEquals("false false 0 51 15000" + silent, device());

        View custom = card(shell, 5);
        custom.findViewById(R.id.item_check).performClick();
        // The custom window, from a minute ago to an hour ahead, covers now while the sleep window
        // does too; the expected snapshot is the custom one.
        pickTime(shell, custom, R.id.time_start, now - 1);
        pickTime(shell, custom, R.id.time_end, now + 60);
        for (int id : new int[] {R.id.wifi_switch, R.id.bluetooth_switch, R.id.haptic_switch, R.id.volume_switch}) {
            custom.findViewById(id).performClick();
        }
        choose(custom, R.id.brightness_content, R.id.check_80);
        choose(custom, R.id.sleep_content, R.id.check_1min);
        // 204 is 80 % of the 0-255 brightness range, and 60000 ms is the one-minute choice.
        assertEquals("true true 1 204 60000 " + AudioManager.RINGER_MODE_NORMAL, device());

        // Turning the saver off puts all six values back to the baseline snapshot.
        card(shell, 1).findViewById(R.id.switch_button).performClick();
        assertEquals(own, device());
    }
}
