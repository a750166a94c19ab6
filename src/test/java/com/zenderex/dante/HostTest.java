package com.zenderex.dante;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.nineoldandroids.animation.ValueAnimator;
import com.zenderex.walkr.theme.ThemeManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;

import stubs.garbage.GarbageRecordServer;

/** The host's stand-ins for a test class (the sysfs folder, the garbage-record server) and a check the screens share. */
public abstract class HostTest {
    private static GarbageRecordServer garbageServer;

    @BeforeClass
    public static void startStandIns() throws Exception {
        if (garbageServer != null) {
            return;
        }
        System.setProperty("marvel.sysfs.root", new File("stubs/sysfs").getAbsolutePath());
        garbageServer = new GarbageRecordServer(0, "stubs/garbage-server/rules.txt");
        System.setProperty("garbage.server.url", garbageServer.getUrl());
    }

    /**
     * Robolectric drops the main looper's messages after each test, but nineoldandroids keeps its
     * running animations in static lists: one left over would keep the next test's from any frame.
     */
    @Before
    public void dropLeftoverAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    /** A closed activity's status bar stays as it is when night mode flips. */
    public static void assertNightModeLeavesAlone(Activity closed) {
        int bar = closed.getWindow().getStatusBarColor();
        boolean night = ThemeManager.getInstance().isNight();
        ThemeManager.getInstance().updateNight(!night);
        int after = closed.getWindow().getStatusBarColor();
        ThemeManager.getInstance().updateNight(night);
        assertEquals(bar, after);
    }

    @AfterClass
    public static void stopStandIns() {
        garbageServer.stop();
        garbageServer = null;
    }
}
