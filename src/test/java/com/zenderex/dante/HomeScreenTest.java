/*
 * Runs the home screen in Robolectric with the service bound and storage granted, after a game has
 * been installed the way the store would install it. The tests follow a tap to the intent it
 * starts, then build that activity from the same intent to check the next screen: the add sheet,
 * the boost screen with its launch of the game, and the settings, shop, feedback and upgrade
 * pages. One test opens two home screens and closes one of them, then checks that exactly one
 * service connection is let go and that the closed window ignores night-mode changes. Background
 * work is finished by draining the main looper with StartTest.idle.
 */
package com.zenderex.dante;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.designed4you.monster.R;
import com.zenderex.avengers.activity.DeveloperActivity;
import com.zenderex.avengers.activity.GameAddActivity;
import com.zenderex.avengers.activity.GameBoostActivity;
import com.zenderex.avengers.activity.RatingActivity;
import com.zenderex.avengers.activity.SettingActivity;
import com.zenderex.avengers.activity.WelcomeActivity;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.view.UpgradeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 2-5: the game grid, adding a game, boosting and launching it, the home menu; 16, 25: a closed home screen lets go. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HostTest {
    /**
     * The one package that installGame installs and that the tests look for on the grid and in the
     * launch intent.
     */
    static final String GAME = "com.example.game";

    @Before
    public void setUp() {
        // Gives HomeActivity's service connection a running MarvelService to bind to.
        StartTest.bindService();
        // Grants up front the storage permissions the welcome page would otherwise ask the user
        // for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.STORAGE);
        // PrefsManager outlives one test's Application: start each test as a fresh install.
        PrefsManager.getInstance().setBoolean("KEY_HAVE_SCANED_GAME", false);
    }

    /** Installs a game with a launcher activity, as the user would from the store. */
    public static void installGame() {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        // Marks the app as a game both by flag and by category.
        info.applicationInfo.flags = ApplicationInfo.FLAG_IS_GAME;
        info.applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Gives the package an activity that answers MAIN with LAUNCHER, the intent a launcher
        // uses to start an app.
        shadowOf(pm).addActivityIfNotPresent(main);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    private HomeActivity home() throws Exception {
        // setup() runs the activity through create, start and resume; idle() then lets the game
        // scan finish and post its results.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StartTest.idle();
        return activity;
    }

    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off the queue, so each click returns only the
        // intent it started itself.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gridListsInstalledGameAndAddButtonOpensGameAdd() throws Exception {
        installGame();
        HomeActivity activity = home();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_tip).getVisibility());
        assertEquals("Game", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());

        Intent add = click(activity, R.id.add_game_button);
        assertEquals(GameAddActivity.class.getName(), add.getComponent().getClassName());
        // The sheet is built from the very intent the button started, as the system would do.
        GameAddActivity sheet = Robolectric.buildActivity(GameAddActivity.class, add).setup().get();
        StartTest.idle();
        RecyclerView list = sheet.findViewById(R.id.bottom_dialog_content);
        assertTrue(list.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void tileTapBoostsAndLaunchesTheGame() throws Exception {
        installGame();
        HomeActivity activity = home();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // A tap on the first tile, the installed game.
        grid.getChildAt(0).performClick();
        Intent boost = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals(GAME, boost.getStringExtra("package_name"));

        // Window focus is delivered as well, the way a window that is shown receives it.
        GameBoostActivity boosting = Robolectric.buildActivity(GameBoostActivity.class, boost).setup().windowFocusChanged(true).get();
        // Moves the main looper six seconds ahead, enough for the boost progress to reach its end.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals("100", ((TextView) boosting.findViewById(R.id.progress_value)).getText().toString());
        Intent launch = shadowOf(boosting).getNextStartedActivity();
        assertEquals(GAME, launch.getComponent().getPackageName());
        // After starting the game, the boost screen closes itself.
        assertTrue(boosting.isFinishing());
    }

    @Test
    public void aClosedHomeScreenLetsGoOfTheServiceAndTheThemeThoughAnotherIsOpen() throws Exception {
        // The first home screen stays open while home() opens a second one, so closing the first
        // leaves another still running.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        home();
        first.pause().stop().destroy();
        // Only the closed screen's connection is let go; the second screen stays bound.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertNightModeLeavesAlone(first.get());
    }

    @Test
    public void theWelcomePageOutlivesRotation() throws Exception {
        Intent intent = new Intent().putExtra("home_activity", HomeActivity.class.getName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
        // recreate() destroys and rebuilds the activity as a configuration change does; the list
        // must still hold its one item.
        welcome.recreate();
        RecyclerView items = welcome.get().findViewById(R.id.recycler_view);
        assertEquals(1, items.getAdapter().getItemCount());
    }

    @Test
    public void menuOpensItsFourScreens() throws Exception {
        HomeActivity activity = home();
        assertEquals(SettingActivity.class.getName(), click(activity, R.id.menu_setting).getComponent().getClassName());
        Intent shop = click(activity, R.id.menu_shop);
        assertEquals(DeveloperActivity.class.getName(), shop.getComponent().getClassName());
        Intent feedback = click(activity, R.id.menu_feedback);
        assertEquals(RatingActivity.class.getName(), feedback.getComponent().getClassName());
        Intent upgrade = click(activity, R.id.menu_upgrade);
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, feedback).setup().get();
        // The rating page's button starts an activity and then finishes the page.
        rating.findViewById(R.id.go).performClick();
        assertNotNull(shadowOf(rating).getNextStartedActivity());
        assertTrue(rating.isFinishing());
        assertNotNull(Robolectric.buildActivity(DeveloperActivity.class, shop).setup().get().findViewById(R.id.go));
        assertFalse(Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get().isFinishing());
    }
}
