/*
 * Runs the start of the app as a user would meet it: the launcher activity opens the welcome page,
 * the user taps its button and allows storage, and the welcome page then opens the home screen.
 * bindService and idle are shared with other tests, which call them from their own setup. The last
 * step draws the home window into a PNG, which is possible because the graphics mode is native.
 */
package com.zenderex.dante;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.designed4you.monster.R;
import com.zenderex.avengers.activity.WelcomeActivity;
import com.zenderex.avengers.service.MarvelService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;


/**
 * The start: does the host's part (stand-ins, the service binding, the user's grant on the welcome
 * page), opens the launcher activity and draws its window into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends HostTest {
    /**
     * Both storage permissions, in the order the welcome page's request is checked against and the
     * grant results below are given.
     */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Android binds MarvelActivity's connection to the running service; Robolectric must be told. */
    public static MarvelService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service; its binder goes to every later bindService call for
        // this component.
        MarvelService service = Robolectric.setupService(MarvelService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MarvelService.class),
                service.onBind(new Intent(app, MarvelService.class)));
        return service;
    }

    /** Runs the main looper while background tasks finish. */
    public static void idle() throws InterruptedException {
        // 40 rounds of 50 ms of main-looper time and 10 ms of real sleep: 2 s of posted work, with
        // background threads given real time to post.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The user taps the welcome page's button and allows storage; returns the intent it opens. */
    static Intent grantOnWelcomePage(Intent welcome) {
        WelcomeActivity page = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        page.findViewById(R.id.action_go).performClick();
        // Index 1 of the page's request must be the write permission, as in STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[1]);
        // The grant has to be in place before the result callback, which the page answers by
        // starting the next activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Grant results of 0 are PackageManager.PERMISSION_GRANTED, so both permissions are
        // reported as allowed.
        page.onRequestPermissionsResult(1048, STORAGE, new int[]{0, 0});
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void start() throws Exception {
        bindService();
        HomeActivity launcher = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A first run goes to the welcome page instead of showing the home screen.
        Intent welcome = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Intent home = grantOnWelcomePage(welcome);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        idle();
        assertNotNull(activity.findViewById(R.id.menu_title));

        View root = activity.getWindow().getDecorView();
        // The decor view has been laid out by setup(), so it has a real width and height to size
        // the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder is resolved against the working directory and must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
