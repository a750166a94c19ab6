/*
 * Attaches view actions to views inside one root and keeps them grouped by id, so a single update
 * or release reaches every bound action. The bind methods return the binder so calls can be
 * chained before update.
 */
package com.zenderex.walkr.adapter;

import android.util.SparseArray;
import android.view.View;

import com.zenderex.walkr.util.ViewWrapper;

/**
 * Groups view actions by view id and fans release/update out to them in ascending id order, the
 * order of SparseArray.
 */
public class ViewBinder {

    private View view;
    private ViewWrapper helper;
    private SparseArray<ActionGroup> actions;

    public ViewBinder(View view) {
        this.view = view;
        helper = new ViewWrapper(view);
        actions = new SparseArray<>();
    }

    public ViewBinder bind(int resourceId, ViewAction action) {
        return bind(resourceId, action, false);
    }

    public ViewBinder bind(int resourceId, ViewAction action, boolean singleAction) {
        // A null action is ignored and the chain continues.
        if (action == null) {
            return this;
        }
        // Id 0 means the root view itself; any other id is looked up below the root.
        action.attach(resourceId == 0 ? helper.getRoot() : helper.find(resourceId).getView(), this);

        ActionGroup current = actions.get(resourceId);
        // singleAction replaces the group for that id with one holding only this action; otherwise
        // actions on the same id add up in bind order.
        if (singleAction || current == null) {
            actions.put(resourceId, new ActionGroup(action));
        } else {
            current.add(action);
        }
        return this;
    }

    public ViewBinder bind(ViewAction action) {
        return bind(0, action);
    }

    public void release() {
        for (int i = 0; i < actions.size(); i++) {
            actions.valueAt(i).release();
        }
    }

    public void update(Object model) {
        for (int i = 0; i < actions.size(); i++) {
            actions.valueAt(i).update(model);
        }
    }

    public View getView() {
        return view;
    }
}
