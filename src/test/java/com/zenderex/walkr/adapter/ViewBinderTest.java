/*
 * Checks that ViewBinder finds each bound action's view by id under the root and fans update and
 * release out to every action, in ascending id order and, within one id, in bind order. It also
 * checks that binding with the true flag drops the actions bound earlier to that id.
 */
package com.zenderex.walkr.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewBinderTest {

    /**
     * Shared log that every recorder appends to, so one list captures the order of calls across
     * all actions.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Logs each callback as "name:model" or "name:release", so assertions can compare exact call
     * sequences.
     */
    private class Recorder extends ViewAction {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override protected void update(Object model) {
            calls.add(name + ":" + model);
        }

        @Override protected void release() {
            calls.add(name + ":release");
        }
    }

    /**
     * Adds a bare child with the given id so the binder has a view to find for that id.
     */
    private View child(FrameLayout root, int id) {
        View view = new View(root.getContext());
        view.setId(id);
        root.addView(view);
        return view;
    }

    @Test
    public void fansOutPerIdInIdOrderAndSingleActionReplacesTheGroup() {
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        View five = child(root, 5);
        child(root, 2);
        Recorder a = new Recorder("a");
        // Id 5 is bound before id 2, so the expected order below shows the binder going by id, not
        // by bind order.
        ViewBinder binder = new ViewBinder(root).bind(5, a).bind(2, new Recorder("b")).bind(2, new Recorder("c"));
        assertSame(five, a.view);

        binder.update("m");
        binder.release();
        assertEquals(Arrays.asList("b:m", "c:m", "a:m", "b:release", "c:release", "a:release"), calls);

        calls.clear();
        // The true flag drops b and c from id 2, so only d and a see "n".
        binder.bind(2, new Recorder("d"), true).update("n");
        assertEquals(Arrays.asList("d:n", "a:n"), calls);
    }
}
