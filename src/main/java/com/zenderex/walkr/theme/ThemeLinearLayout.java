/*
 * Paints its background with the color ColorModes gives for the layout_color_mode attribute,
 * default 0, and reapplies it on both theme callbacks.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zenderex.res.R;
import com.zenderex.walkr.util.ColorModes;

public class ThemeLinearLayout extends LinearLayout implements ThemeManager.ThemeListener {
    private int colorMode;

    public ThemeLinearLayout(Context context) {
        this(context, null);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The mode is read once here; later color changes come only from the listener callbacks, which
     * reuse it.
     */
    public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeLayout);
        colorMode = a.getInteger(R.styleable.ThemeLayout_layout_color_mode, 0);
        a.recycle();
        ThemeManager.getInstance().addListener(this);
        setBackgroundColor(ColorModes.getColor(colorMode));
    }

    @Override
    public void onNameChanged(String name) {
        setBackgroundColor(ColorModes.getColor(colorMode));
    }

    @Override
    public void onNightChanged(boolean night) {
        setBackgroundColor(ColorModes.getColor(colorMode));
    }
}
