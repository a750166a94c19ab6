/*
 * Starts the monitoring service, the boot and connectivity receivers, the saver's alarm, the CPU
 * widget and the collect job through Robolectric the way the platform would. Each test then checks
 * what they wrote to the stats database, the system settings or the widget's views. Monitor
 * threads write their samples in the background, so the helper runMonitors and the widget test's
 * loop sleep and drain the main looper until the expected row count or text appears, giving up
 * after 100 rounds of 20 ms. The alarm helper first moves the clock to each alarm's trigger time
 * and then sends the alarm's PendingIntent. The tests that switch the saver on switch it off again
 * before they return.
 */
package com.zenderex.avengers.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.designed4you.monster.R;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.avengers.utils.SystemSettings;
import com.zenderex.dante.HomeActivity;
import com.zenderex.dante.StartTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Calendar;
import java.util.stream.Stream;

/**
 * The monitoring service, boot receiver, widgets and collect job, started as Android starts them,
 * reading the device stand-in under stubs/sysfs (CPU 42 °C, four cores).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenderex.avengers")
public class CoreJobsTest {
    private BaseApplication app;

    /**
     * JUnit makes a new empty folder before each test and deletes it afterwards; the widget test
     * copies the sysfs tree here so that its writes never reach the shared folder.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Makes Robolectric's SystemClock agree with System.currentTimeMillis, because the
        // sleep-window test builds its window from the latter and compares it with alarm times
        // scheduled against the former.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        app = BaseApplication.getInstance();
    }

    /** Lets the monitors' thread tick and delivers what it posted to the main thread. */
    private void runMonitors(SQLiteDatabase db, String table, long rows) throws InterruptedException {
        // The loop stops once the table holds rows entries or after 100 rounds (about 2 s); it
        // never fails by itself, so the caller's assertion decides. Asked for more rows than
        // should arrive, it runs all 100 rounds, which gives a wrongly written extra sample time
        // to show up.
        for (int i = 0; i < 100 && count(db, table) < rows; i++) {
            Thread.sleep(20);
            // Results the monitor thread posts back to the main thread run only when the looper is
            // drained here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private long count(SQLiteDatabase db, String table) {
        // A SELECT COUNT(*) over the whole table.
        return DatabaseUtils.queryNumEntries(db, table);
    }

    @Test
    public void serviceStoresOneSamplePerFourMinutesAndKeepsNotification() throws Exception {
        // create() then startCommand(0, 1), with flags 0 and start id 1, as the system would start
        // it; the service goes to the foreground during that call.
        ServiceController<MarvelService> controller = Robolectric.buildService(MarvelService.class).create().startCommand(0, 1);
        MarvelService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        // The 42 is the CPU temperature read from the sysfs tree.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("CPU 42°C | RAM "));

        SQLiteDatabase db = service.getDbHelper().getReadableDatabase();
        // restart makes the CPU manager tick again, so a fresh sample gets taken and stored.
        app.getCpuManager().restart();
        runMonitors(db, "cpu_temp", 1);
        // getCpuTempRecords(10) returns at most ten rows, and the first one holds the sampled 42.
        assertEquals(42, service.getDbHelper().getCpuTempRecords(10).get(0).temp);
        // The same tick stores one frequency row next to the temperature row.
        assertEquals(1, count(db, "cpu_ferq"));

        app.getCpuManager().restart();
        // A second tick within the same four minutes must not add a row: asked for 2 rows, the
        // wait runs its full course and the count stays at 1.
        runMonitors(db, "cpu_temp", 2);
        assertEquals(1, count(db, "cpu_temp"));

        // Once the clock is four minutes on, the next tick is allowed to store a second row.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        app.getCpuManager().restart();
        runMonitors(db, "cpu_temp", 2);
        assertEquals(2, count(db, "cpu_temp"));

        // once destroyed, the service no longer follows the unit with its notification
        controller.destroy();
        // Flipping the unit twice leaves the setting as it was but fires two changes; the
        // assertion below expects that none of them posts a notification from the destroyed
        // service.
        TempManager.getInstance().setCelsius(!TempManager.getInstance().isCelsius());
        TempManager.getInstance().setCelsius(!TempManager.getInstance().isCelsius());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void bootStartsServiceOnlyWithNotificationsOn() {
        // With the notification switch off, a boot broadcast must start nothing.
        PrefsManager.getInstance().setBoolean("KEY_NOTIFY_SWITCH", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the intent off the queue, so the later check sees only what
        // the second broadcast started.
        assertNull(shadowOf(app).getNextStartedService());

        PrefsManager.getInstance().setBoolean("KEY_NOTIFY_SWITCH", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MarvelService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wifiOrBluetoothChangeReappliesTheSaverMode() {
        // Classic mode is switched on first, so the settings below are moved away from the values
        // it sets.
        SaverManager.getInstance().setMode("SAVER_MODE_CLASSIC");
        SaverManager.getInstance().setEnabled(true);
        // the user turns Wi-Fi off and raises the brightness; the system announces the change
        SystemSettings.setWifiEnabled(app, false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        // The receiver answers the Wi-Fi broadcast by applying the mode again: Wi-Fi comes back on
        // and the brightness goes back to 127.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SystemSettings.isWifiEnabled(app));
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // Bluetooth switched on is turned off again by the Bluetooth broadcast.
        SystemSettings.setBluetoothEnabled(app, true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SystemSettings.isBluetoothEnabled(app));
        // Switches the saver off so its receivers stop acting on later broadcasts in this process.
        SaverManager.getInstance().setEnabled(false);
    }

    /** Runs the alarm due next as AlarmManager does: at its time, by its broadcast; returns that time. */
    private long fireNextAlarm() throws Exception {
        // getNextScheduledAlarm returns the earliest pending alarm and takes it out of the
        // shadow's list, so the next call returns the one after it.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The receiver sees the clock at exactly the alarm's time, as it would on a device.
        SystemClock.setCurrentTimeMillis(alarm.getTriggerAtMs());
        // Sends the alarm's broadcast; the idle call below delivers it to the receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return alarm.getTriggerAtMs();
    }

    @Test
    public void sleepWindowIsAppliedAtItsStartAndLeftAtItsEndByTheAlarm() throws Exception {
        // The device's own brightness, which the window must leave alone outside its minutes and
        // put back afterwards.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        // Builds the start of the next whole minute: at 10:15:42.300, clearing seconds and
        // milliseconds gives 10:15:00 and adding one minute gives 10:16:00.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(System.currentTimeMillis());
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.MINUTE, 1);
        // Minute of the day, as the preferences store it: 10:16 becomes 10 * 60 + 16 = 616.
        int minute = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
        PrefsManager.getInstance().setInt("MODE_SLEEP_BEGIN", minute);
        // The window lasts one minute; the modulo wraps past midnight, so a start at 1439 (23:59)
        // ends at 0.
        PrefsManager.getInstance().setInt("MODE_SLEEP_END", (minute + 1) % 1440);
        SaverManager.getInstance().setMode("SAVER_MODE_SLEEP");
        SaverManager.getInstance().setEnabled(true);
        // a minute before its window the device keeps its own brightness
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // The first alarm is due at the start of the window, and applying the window sets the
        // brightness to 51.
        assertEquals(start.getTimeInMillis(), fireNextAlarm());
        assertEquals(51, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // The second alarm comes 60000 ms later, at the end of the window, and puts the device's
        // 200 back.
        assertEquals(start.getTimeInMillis() + 60000, fireNextAlarm());
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // leaving the window modes drops the alarm
        SaverManager.getInstance().setMode("SAVER_MODE_CLASSIC");
        // The end alarm was already taken by fireNextAlarm, so null here means that the switch to
        // classic dropped whatever the window had scheduled next.
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        SaverManager.getInstance().setEnabled(false);
    }

    /** What the host shows at this id of the placed widget. */
    private String shown(int widget, int id) {
        // Robolectric keeps the view it built from the RemoteViews most recently applied to this
        // widget id.
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void placedCpuWidgetShowsTheCurrentSampleAndFollowsANewReading() throws Exception {
        // a device whose readings change: a copy of the stand-in
        Path sysfs = temp.getRoot().toPath();
        // A relative path, resolved against the working directory of the test run.
        Path stub = Paths.get("stubs/sysfs");
        // Files.walk yields the root first and then goes depth-first, so each directory is copied
        // (as an empty one) before its files.
        try (Stream<Path> files = Files.walk(stub)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = sysfs.resolve(stub.relativize(file).toString());
                // The walk's root relativizes to an empty path, which resolves to the temporary
                // folder itself; it already exists, so the check skips it.
                if (!Files.exists(copy)) Files.copy(file, copy);
            }
        }
        String standIn = System.getProperty("marvel.sysfs.root");
        // Points the sysfs reader at the copy; the finally block puts the previous root back for
        // later tests.
        System.setProperty("marvel.sysfs.root", sysfs.toString());
        try {
            // the launcher binds the widget; the host enables and updates its provider
            ComponentName cpu = new ComponentName(app, WidgetCpu.class);
            // Binds widget id 1 to the CPU provider, which is what the launcher does when the user
            // places it.
            shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, cpu);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(cpu));
            // The update broadcast names id 1, so the provider builds views for that widget.
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(cpu)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("42°C", shown(1, R.id.cpu_temp));
            // the average of current over maximum frequency of the four cores
            assertEquals("61", shown(1, R.id.pie_percent));

            // the service samples; then hotter, every core at its maximum: the next sample shows at once
            MarvelService service = Robolectric.buildService(MarvelService.class).create().get();
            app.getCpuManager().restart();
            runMonitors(service.getDbHelper().getReadableDatabase(), "cpu_temp", 1);
            // The file holds thousandths of a degree: 55000 is shown as 55°C, which is what the
            // loop below waits for.
            Files.write(sysfs.resolve("class/thermal/thermal_zone1/temp"), "55000".getBytes());
            // Copying each core's maximum into its current frequency makes all four ratios full,
            // so their average shows as 100.
            for (int core = 0; core < 4; core++) {
                Path freq = sysfs.resolve("devices/system/cpu/cpu" + core + "/cpufreq");
                Files.copy(freq.resolve("cpuinfo_max_freq"), freq.resolve("scaling_cur_freq"), StandardCopyOption.REPLACE_EXISTING);
            }
            app.getCpuManager().restart();
            // Waits up to about 2 s, draining the main looper, for the monitor thread's new sample
            // to reach the widget.
            for (int i = 0; i < 100 && !shown(1, R.id.cpu_temp).equals("55°C"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("55°C", shown(1, R.id.cpu_temp));
            assertEquals("100", shown(1, R.id.pie_percent));

            Files.write(sysfs.resolve("class/thermal/thermal_zone1/temp"), "60000".getBytes());
            // Binding the service and opening HomeActivity brings the widget up to date straight
            // away: the check comes right after setup, with no wait.
            StartTest.bindService();
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertEquals("60°C", shown(1, R.id.cpu_temp));
        } finally {
            System.setProperty("marvel.sysfs.root", standIn);
        }
    }

    @Test
    public void collectJobIsScheduledAndSamplesFiveTimes() throws Exception {
        // Exactly one collect job request must have been scheduled by the time the application is
        // running.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("JobCheckPoint").size());
        final Job job = new JobFactory().create("JobCheckPoint");
        // JobManager normally gives a job its context before running it; setContext is not public,
        // so reflection sets it here.
        Method setContext = Job.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(job, app);
        // onRunJob pauses between its samples, so it runs on its own thread and the test thread
        // can cut those pauses short.
        Thread run = new Thread(new Runnable() {
            @Override
            public void run() {
                ((CollectJob) job).onRunJob(null);
            }
        });
        run.start();
        // each interrupt cuts one of the job's 10 s pauses short
        while (run.isAlive()) {
            run.interrupt();
            // join(20) waits at most 20 ms; the loop ends as soon as the job's thread has
            // finished.
            run.join(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A new helper opens the same database file the job wrote to.
        SQLiteDatabase db = new StatsDbHelper(app).getReadableDatabase();
        assertEquals(5, DatabaseUtils.queryNumEntries(db, "cpu_temp", "temp = 42", null));
        // The frequencies are stored as one comma-joined string per sample, with a trailing comma.
        assertEquals(5, DatabaseUtils.queryNumEntries(db, "cpu_ferq", "freq = '1804800,1497600,1209600,300000,'", null));
        assertEquals(5, DatabaseUtils.queryNumEntries(db, "memory"));
        // Five rows each for temperature, frequency and memory, but only one battery row per run.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "battery"));
    }
}
