/*
 * Checks that WalkrRecyclerView.SectionedAdapter numbers its positions through the headers, then
 * the data, then the footers. It also checks that inserts and removes in the data fire observer
 * ranges offset by the header count. The observer logs only ranged inserts and removes into
 * events, and the assertions compare that log and the data list.
 */
package com.zenderex.walkr.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenderex.walkr.adapter.ViewBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    /**
     * Ordered log of observer notifications, one "insert start+count" or "remove start+count"
     * entry per call.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a fresh adapter with two headers, three data items and one footer, so data index i
     * sits at position i + 2 and the footer at position 5.
     */
    private WalkrRecyclerView.SectionedAdapter<String> adapter() {
        WalkrRecyclerView.SectionedAdapter<String> adapter = new WalkrRecyclerView.SectionedAdapter<String>() {
            // Returns no renderer, since these tests only use positions and data and never create
            // views.
            @Override protected ViewBinder createRenderer(ViewGroup parent, int viewType) {
                return null;
            }
        };
        adapter.setHeaderList(Arrays.asList("h1", "h2"));
        adapter.setDataList(Arrays.asList("d1", "d2", "d3"));
        adapter.setFooterList(Arrays.asList("f1"));
        // Registered only after the lists are filled, so events holds just the calls each test
        // makes.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) {
                events.add("insert " + start + "+" + count);
            }

            @Override public void onItemRangeRemoved(int start, int count) {
                events.add("remove " + start + "+" + count);
            }
        });
        return adapter;
    }

    @Test
    public void positionsRunHeadersThenDataThenFooters() {
        WalkrRecyclerView.SectionedAdapter<String> adapter = adapter();
        assertEquals(6, adapter.getItemCount());
        assertEquals("h2", adapter.getItem(1));
        assertEquals("d1", adapter.getItem(2));
        assertEquals("f1", adapter.getItem(5));
        // Position 6 is one past the last footer, and the adapter answers null rather than
        // throwing.
        assertNull(adapter.getItem(6));
    }

    @Test
    public void insertAndRemoveNotifyAdapterPositionsPastTheHeaders() {
        WalkrRecyclerView.SectionedAdapter<String> adapter = adapter();
        // Data index 1 is position 3 after the two headers, leaving d1, x, d2, d3.
        adapter.insertItem(1, "x");
        // Index 4 appends after the four data items, so the insert is reported at position 6 with
        // count 2.
        adapter.insertItems(4, Arrays.asList("y", "z"));
        // Removing x from index 1 reports position 3; a value not in the list returns false and
        // logs nothing.
        assertTrue(adapter.removeItem("x"));
        assertFalse(adapter.removeItem("missing"));
        // The arguments act as start and count: d2 and d3 are removed from d1, d2, d3, y, z,
        // reported as position 3 with count 2.
        assertTrue(adapter.removeRange(1, 2));
        // Five items from index 2 run past the three that are left, so the call returns false and
        // changes neither the list nor the log.
        assertFalse(adapter.removeRange(2, 5));

        assertEquals(Arrays.asList("insert 3+1", "insert 6+2", "remove 3+1", "remove 3+2"), events);
        assertEquals(Arrays.asList("d1", "y", "z"), adapter.getDataList());
        // Two headers plus the three remaining data items put the footer back at position 5.
        assertEquals("f1", adapter.getItem(5));
    }
}
