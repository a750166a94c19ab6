/*
 * Fills the whole view with one theme color, looked up through ColorModes by colorMode. colorMode
 * comes from the view_color_mode attribute and defaults to 2. Both theme callbacks repeat the same
 * lookup, so the color refreshes whichever part of the theme changes.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.walkr.util.ColorModes;

public class ThemeColorView extends View implements ThemeManager.ThemeListener {
    private int colorMode;

    public ThemeColorView(Context context) {
        this(context,null);
    }

    public ThemeColorView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ThemeColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeColorView);
        colorMode = a.getInteger(R.styleable.ThemeColorView_view_color_mode, 2);
        // The mode is copied into the field before recycling, since the array can't be read
        // afterwards.
        a.recycle();
        setBackgroundColor(ColorModes.getColor(colorMode));
    }

    @Override
    public void onNameChanged(String name) {
        setBackgroundColor(ColorModes.getColor(colorMode));
    }

    @Override
    public void onNightChanged(boolean isNight) {
        setBackgroundColor(ColorModes.getColor(colorMode));
    }
}
