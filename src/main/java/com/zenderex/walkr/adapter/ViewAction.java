/*
 * Base for behaviour tied to one view, which its ViewBinder updates with a model and later
 * releases.
 */
package com.zenderex.walkr.adapter;

import android.view.View;

import com.zenderex.walkr.util.ViewWrapper;

/**
 * attach must run before release or update. ViewBinder.bind does this.
 */
public abstract class ViewAction {

    protected View view;
    protected ViewWrapper helper;

    protected ViewBinder binder;

    /**
     * Also wraps the view, so subclasses can reach it through helper as well as view.
     */
    public void attach(View view, ViewBinder binder) {
        this.view = view;
        this.binder = binder;
        helper = new ViewWrapper(view);
    }

    protected abstract void update(Object model);

    protected abstract void release();
}
