package com.zenderex.avengers.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.designed4you.monster.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.dante.StartTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 22-23: each page loads its cards when a plain FragmentActivity adds it. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        StartTest.startStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        StartTest.stopStandIns();
    }

    private int cards(ListFragment page) throws Exception {
        FragmentActivity shell = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shell.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        StartTest.idle();
        RecyclerView list = shell.findViewById(R.id.recycler_view);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void eachPageLoadsItsCards() throws Exception {
        BaseApplication.getInstance().setMarvelService(StartTest.bindService());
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
}
