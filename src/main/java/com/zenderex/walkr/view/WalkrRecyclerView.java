/*
 * Provides a RecyclerView whose adapter shows three lists, headers then data then footers, in one
 * continuous position range. Each row's view comes from a ViewBinder that is updated with the item
 * on bind and released on recycle. The adapter keeps every holder it has bound in a set, and when
 * the view leaves the window it releases all of their binders and clears the set. Changes to the
 * data list send fine-grained notifications, with positions shifted by the header count. Replacing
 * the data, header or footer lists refreshes everything.
 */
package com.zenderex.walkr.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zenderex.walkr.adapter.ViewBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WalkrRecyclerView extends RecyclerView {

    public WalkrRecyclerView(Context context) {
        super(context);
    }

    public WalkrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalkrRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Casts the adapter to SectionedAdapter, so this view must only be given one; releasing here
     * frees binders of rows still on screen, which never pass through onViewRecycled.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ((SectionedAdapter)getAdapter()).releaseHolders();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        public final ViewBinder binding;

        public ItemHolder(ViewBinder binding) {
            super(binding.getView());
            this.binding = binding;
        }
    }

    /**
     * A null list counts as empty in every size and lookup, so headers or footers can be left
     * unset.
     */
    public static abstract class SectionedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        protected List<T> headerList;
        protected List<T> dataList;
        protected List<T> footerList;
        /**
         * Grows with each bind; recycling releases a holder's binding but leaves the holder in
         * this set until releaseHolders clears it.
         */
        protected Set<ItemHolder> holders = new HashSet<>();

        protected abstract ViewBinder createRenderer(ViewGroup parent, int viewType);

        @Override
        public int getItemCount() {
            int dataSize = dataList == null ? 0 : dataList.size();
            int headerSize = headerList == null ? 0 : headerList.size();
            int footerSize = footerList == null ? 0 : footerList.size();
            return dataSize + headerSize + footerSize;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(createRenderer(parent, viewType));
        }

        /**
         * Called from onDetachedFromWindow; afterwards the set is empty, so a second call does
         * nothing.
         */
        public void releaseHolders() {
            for (ItemHolder holder : holders) {
                holder.binding.release();
            }
            holders.clear();
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            recycleHolder((ItemHolder)holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemHolder) holder, position);
        }

        public void recycleHolder(ItemHolder holder) {
            super.onViewRecycled(holder);
            holder.binding.release();
        }

        /**
         * getItem maps the adapter position across all three lists, so headers and footers bind
         * through the same binder path as data.
         */
        public void bindHolder(ItemHolder holder, int position) {
            holder.binding.update(getItem(position));
            holders.add(holder);
        }

        /**
         * Copies the given list, so later changes to the caller's list do not reach the adapter
         * without another set call.
         */
        public boolean setDataList(List<T> list) {
            dataList = new ArrayList<T>(list);
            notifyDataSetChanged();

            return true;
        }

        public List<T> getDataList() {
            return dataList;
        }

        /**
         * A null item or an index outside 0..size (size itself means append) is silently ignored.
         * With 2 headers, inserting at data index 3 notifies adapter position 5.
         */
        public void insertItem(int index, T item) {
            if (item == null) {
                return;
            }

            if (dataList == null) {
                dataList = new ArrayList<T>();
            }

            if (index < 0 || index > dataList.size()) {
                return;
            }

            dataList.add(index, item);
            notifyItemInserted(offsetPosition(index));
        }

        public void addItem(T item) {
            insertItem(getDataSize(), item);
        }

        public void addItems(List<T> items) {
            insertItems(getDataSize(), items);
        }

        /**
         * Null or empty input does nothing, and the index range is the same as insertItem. Adding
         * 4 items at data index 0 with 1 header notifies a range starting at 1 with count 4.
         */
        public void insertItems(int index, List<T> items) {
            if (items == null) {
                return;
            }

            if (items.isEmpty()) {
                return;
            }

            if (dataList == null) {
                dataList = new ArrayList<T>();
            }

            if (index < 0 || index > dataList.size()) {
                return;
            }

            dataList.addAll(index, items);
            notifyItemRangeInserted(offsetPosition(index), items.size());
        }

        /**
         * Uses a full refresh because changing the header count shifts the position of every data
         * and footer row.
         */
        public void setHeaderList(List<T> list) {
            headerList = new ArrayList<T>(list);
            notifyDataSetChanged();
        }

        public void setFooterList(List<T> list) {
            footerList = new ArrayList<T>(list);
            notifyDataSetChanged();
        }

        /**
         * Example with 2 headers, 3 data items and 1 footer: index 1 is header 1, index 4 is data
         * item 2, index 5 is footer 0, and index 6 or more returns null.
         */
        public T getItem(int index) {
            int len = dataList == null ? 0 : dataList.size();
            int headerLen = headerList == null ? 0 : headerList.size();
            int footerLen = footerList == null ? 0 : footerList.size();
            if (index < headerLen) {
                return headerList.get(index);
            }
            else if (index < headerLen + len) {
                return dataList.get(index - headerLen);
            }
            else if(index < headerLen + len + footerLen) {
                return footerList.get(index - headerLen - len);
            }
            else {
                return null;
            }
        }

        /**
         * Converts a data-list index to an adapter position; footers need no term because they
         * come after the data.
         */
        protected int offsetPosition(int index) {
            int headerLen = headerList == null ? 0 : headerList.size();
            return index + headerLen;
        }

        /**
         * indexOf matches the first element equal to the object, so only that first equal item is
         * removed.
         */
        public boolean removeItem(T object) {
            if (dataList == null) {
                return false;
            }

            int index = dataList.indexOf(object);
            if (index >= 0 && index < dataList.size()) {
                dataList.remove(index);
                notifyItemRemoved(offsetPosition(index));
                return true;
            }
            return false;
        }

        /**
         * Removes at the same index len times because each removal shifts later items left. For
         * [a,b,c,d] with from 1 and len 2, b and then c go, leaving [a,d]. A len of 0 changes
         * nothing yet returns true.
         */
        public boolean removeRange(int from, int len) {
            if (dataList == null || from < 0 || from + len > dataList.size()) {
                return false;
            }

            for (int i = 0; i < len; ++i) {
                dataList.remove(from);
            }
            notifyItemRangeRemoved(offsetPosition(from), len);
            return true;
        }

        public int getDataSize() {
            return dataList == null ? 0 : dataList.size();
        }
    }


}
