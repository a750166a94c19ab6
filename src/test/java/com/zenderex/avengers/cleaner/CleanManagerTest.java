/*
 * Lays files of set sizes under external storage, then drives CleanManager scans and cleans,
 * waiting by polling its state. setUp zeroes the garbage-sync and apk-found prefs, installs
 * com.foo.app so its folders count as belonging to an installed app, registers a listener that
 * collects each found item, and binds the service. The tests check the size per type, which files
 * a clean deletes or keeps, how garbage records are stored and synced again after a day, and which
 * record ids come back for the folders present.
 */
package com.zenderex.avengers.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.activity.FunctionCleanActivity;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.res.R;
import com.zenderex.dante.HostTest;
import com.zenderex.dante.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Scans and cleans laid-out storage through the app's CleanManager (the first from the clean screen),
 * with the rules synced from the garbage-record stand-in (stubs/garbage-server/rules.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class CleanManagerTest extends HostTest {
    private CleanManager manager;
    private File root;
    private final List<CleanManager.CleanItem> found = new ArrayList<>();
    /**
     * found gathers every item reported during one test's scans; JUnit creates a new instance for
     * each test, so each test starts with an empty list.
     */
    private final CleanManager.ScanListener listener = new CleanManager.ScanListener() {
        @Override
        public void onItemFound(CleanManager.CleanItem item) {
            found.add(item);
        }
    };

    @Before
    public void setUp() throws IOException {
        BaseApplication app = BaseApplication.getInstance();
        // A last-sync time of zero lets the first scan sync the records, as the daily-sync test
        // relies on.
        PrefsManager.getInstance().setLong("KEY_GARBAGE_SYNC", 0L);
        PrefsManager.getInstance().setLong("KEY_GARBAGE_APK_FOUND", 0L);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.foo.app";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.foo.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        manager = app.getCleanManager();
        manager.addListener(listener);
        StartTest.bindService();
        // the user's files lie on the device's external storage
        root = Environment.getExternalStorageDirectory();
    }

    @Test
    public void scanReportsEachCategoryAndCleanDeletesTheSelected() throws Exception {
        long apk = lay("Download/game.apk", 100);
        long appCache = lay("Android/data/com.foo.app/cache/thumbs.bin", 200);
        // lay returns each file's size, so these sums are the expected totals per type; ads, for
        // example, are 300 + 30 = 330.
        long ads = lay("AdCache/banner.png", 300) + lay(".adsdk/splash/s.jpg", 30);
        long leftover = lay("Android/data/com.gone.app/files/map.dat", 400) + lay("GoneMaps/tiles.bin", 40);
        long appJunk = lay("FooApp/logs/run.log", 500) + lay("FooApp/cache/a.tmp", 50)
                + lay("tencent/MicroMsg/crash/c.log", 5);
        File kept = new File(root, "FooApp/cache/notes.txt");
        // notes.txt sits in FooApp/cache beside a.tmp but must survive the clean.
        lay("FooApp/cache/notes.txt", 7);

        ActivityController<FunctionCleanActivity> sheet = Robolectric.buildActivity(FunctionCleanActivity.class).setup();
        Activity activity = sheet.get();
        await(CleanManager.State.SCANNED);
        // Going by the files laid for each, the types are 6 for apks, 2 for app cache, 3 for ads,
        // 5 for leftovers and 1 for app junk.
        assertEquals(apk, manager.getSizeByType(6));
        assertEquals(appCache, manager.getSizeByType(2));
        assertEquals(ads, manager.getSizeByType(3));
        assertEquals(leftover, manager.getSizeByType(5));
        assertEquals(appJunk, manager.getSizeByType(1));
        // the leftovers row shows both folders' size
        shadowOf(Looper.getMainLooper()).idle();
        TextView row = activity.findViewById(R.id.clean_uninstall).findViewById(R.id.item_size);
        assertEquals(FormatHelper.formatSizeOrDash(leftover), row.getText().toString());

        // Deselecting type 2 keeps the app cache out of the clean, so the total leaves out
        // appCache and thumbs.bin stays.
        manager.setTypeSelected(false, 2);
        activity.findViewById(R.id.action_button).performClick();
        // The confirm dialog's positive button starts the clean.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button_positive).performClick();
        await(CleanManager.State.CLEANED);
        // Example: 100 + 330 + 440 + 555 = 1425 bytes.
        assertEquals(apk + ads + leftover + appJunk, manager.getTotalCleaned());
        for (String gone : new String[]{"Download/game.apk", "AdCache", ".adsdk/splash",
                "Android/data/com.gone.app", "GoneMaps", "FooApp/logs", "FooApp/cache/a.tmp",
                "tencent/MicroMsg/crash"}) {
            assertFalse(gone, new File(root, gone).exists());
        }
        assertTrue(new File(root, "Android/data/com.foo.app/cache/thumbs.bin").exists());
        assertTrue(kept.exists());
        // closing the sheet releases the rows it bound
        sheet.pause().stop().destroy();
    }

    @Test
    public void dailySyncStoresTheRecordsOnceADay() throws Exception {
        long gone = lay("GoneMaps/tiles.bin", 30);
        scan();
        // /GoneMaps for the folder on storage, /FooApp for the installed package.
        assertEquals(2, records(5).size());
        // a record's modification time in milliseconds reads back whole
        GarbageRecord stored = records(5).get(0);
        // This value is past the int range, so reading it back unchanged shows that the column
        // keeps full long values.
        stored.latestModification = 1_700_000_000_000L;
        manager.getDatabase().clearGarbage();
        manager.getDatabase().insertGarbage(stored);
        assertEquals(1_700_000_000_000L, records(5).get(0).latestModification);

        manager.getDatabase().clearGarbage();
        // With the table cleared and the last sync still recent, the scan does not fetch again, so
        // no leftovers are recognised.
        scan();
        assertEquals(0, records(5).size());
        assertEquals(0, manager.getSizeByType(5));

        // Moving the last sync 25 hours back, 90,000,000 ms, passes the one-day mark, so the next
        // scan syncs again and GoneMaps counts once more.
        PrefsManager.getInstance().setLong("KEY_GARBAGE_SYNC", System.currentTimeMillis() - 25 * 3600 * 1000L);
        scan();
        assertEquals(gone, manager.getSizeByType(5));
    }

    @Test
    public void leftoversSpareInstalledAndRegexMatchedPackages() throws Exception {
        lay("FooApp/data.db", 10);
        lay("FooPlugins/p.bin", 20);
        long gone = lay("GoneMaps/tiles.bin", 30);

        scan();
        List<String> labels = new ArrayList<>();
        for (CleanManager.CleanItem item : found) {
            if (item.type == 5) {
                labels.add(item.label);
            }
        }
        // FooApp belongs to the installed com.foo.app and FooPlugins is spared by a package
        // pattern, so only /GoneMaps is reported as a leftover.
        assertEquals("[/GoneMaps]", labels.toString());
        assertEquals(gone, manager.getSizeByType(5));
    }

    @Test
    public void rootRequestDescendsIntoTheExcludedFolders() throws Exception {
        lay("Android/data/com.gone.app/x", 1);
        lay("tencent/MicroMsg/crash/c.log", 1);
        lay("GoneMaps/t", 1);

        Set<Integer> ids = new TreeSet<>();
        for (GarbageRecord record : GarbageRecordSync.queryCleanRecords()) {
            ids.add(record.id);
        }
        // 1, 2 and 8 come for the installed com.foo.app, 3, 6 and 7 for the folders on storage.
        assertEquals("[1, 2, 3, 6, 7, 8]", ids.toString());
    }

    private List<GarbageRecord> records(int type) {
        List<GarbageRecord> list = new ArrayList<>();
        manager.getDatabase().queryGarbage(list, type);
        return list;
    }

    private long lay(String relPath, int size) throws IOException {
        File file = new File(root, relPath);
        // mkdirs creates any missing parent folders; laying a file at an existing path overwrites
        // it with the new size.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return size;
    }

    private void scan() throws InterruptedException {
        manager.startScan();
        await(CleanManager.State.SCANNED);
    }

    private void await(CleanManager.State state) throws InterruptedException {
        // Polls up to 1500 times at 10 ms, about 15 seconds, idling the main looper each time so
        // that posted state changes are delivered; on timeout the assert reports the state
        // actually reached.
        for (int i = 0; i < 1500 && manager.getState() != state; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(state, manager.getState());
    }
}
