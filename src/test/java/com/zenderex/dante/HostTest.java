package com.zenderex.dante;

import org.junit.AfterClass;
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

    @AfterClass
    public static void stopStandIns() {
        garbageServer.stop();
        garbageServer = null;
    }
}
