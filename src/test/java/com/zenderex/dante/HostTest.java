package com.zenderex.dante;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;

import stubs.garbage.GarbageRecordServer;

/** The host's stand-ins for a test class: the sysfs folder and the garbage-record server. */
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

    @AfterClass
    public static void stopStandIns() {
        garbageServer.stop();
        garbageServer = null;
    }
}
