/*
 * Wraps a single Android view so callers can chain setters: each setter casts the held view to the
 * widget type it needs, applies the change and returns the same wrapper. find instead returns a
 * new wrapper around a descendant looked up by id, so chains can step down into children.
 */
package com.zenderex.walkr.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Wraps one view with chainable setters. find looks a child up each time (no cache), since
 * presenters rebuild their children.
 */
public class ViewWrapper {

    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    /**
     * findViewById returns null for an id that is not in this subtree; the new wrapper then holds
     * null and any later call on it throws NullPointerException.
     */
    public ViewWrapper find(int id) {
        return new ViewWrapper(view.findViewById(id));
    }

    public View getView() {
        return view;
    }

    /**
     * Returns the same view as getView, not the view's root.
     */
    public View getRoot() {
        return view;
    }

    public TextView getTextView() {
        return (TextView) view;
    }

    public CompoundButton getCompoundButton() {
        return (CompoundButton) view;
    }

    public ViewGroup getViewGroup() {
        return (ViewGroup) view;
    }

    public Context getContext() {
        return view.getContext();
    }

    public int getHeight() {
        return view.getHeight();
    }

    /**
     * The cast throws ClassCastException when the wrapped view is not a TextView; the other typed
     * setters and getters fail the same way for their widget classes.
     */
    public ViewWrapper setText(CharSequence text) {
        ((TextView) view).setText(text);
        return this;
    }

    public ViewWrapper setText(int stringRes) {
        ((TextView) view).setText(stringRes);
        return this;
    }

    public ViewWrapper setTextColor(int color) {
        ((TextView) view).setTextColor(color);
        return this;
    }

    public ViewWrapper image(Drawable drawable) {
        ((ImageView) view).setImageDrawable(drawable);
        return this;
    }

    public ViewWrapper image(int drawableRes) {
        ((ImageView) view).setImageResource(drawableRes);
        return this;
    }

    public ViewWrapper setChecked(boolean checked) {
        ((CompoundButton) view).setChecked(checked);
        return this;
    }

    public ViewWrapper setVisibility(int visibility) {
        view.setVisibility(visibility);
        return this;
    }

    public ViewWrapper enabled(boolean enabled) {
        view.setEnabled(enabled);
        return this;
    }

    public ViewWrapper setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    public ViewWrapper setOnLongClickListener(View.OnLongClickListener listener) {
        view.setOnLongClickListener(listener);
        return this;
    }
}
