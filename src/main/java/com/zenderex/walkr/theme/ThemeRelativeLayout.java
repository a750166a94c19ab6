/*
 * Relative layout whose flat background color comes from ColorModes for a mode read from XML
 * (default 0). The color is re-applied on every theme name or night change so it tracks the
 * current theme.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenderex.res.R;
import com.zenderex.walkr.util.ColorModes;

public class ThemeRelativeLayout extends RelativeLayout implements ThemeManager.ThemeListener {

  private int colorMode;

  public ThemeRelativeLayout(Context context) {
    this(context, null);
  }

  public ThemeRelativeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ThemeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeLayout);
    colorMode = ta.getInteger(R.styleable.ThemeLayout_layout_color_mode, 0);
    ta.recycle();

    // The color is looked up again on each callback rather than cached, so a theme change is
    // picked up without storing it here.
    ThemeManager.getInstance().addListener(this);
    setBackgroundColor(ColorModes.getColor(colorMode));
  }

  @Override public void onNameChanged(String name) {
    setBackgroundColor(ColorModes.getColor(colorMode));
  }

  @Override public void onNightChanged(boolean isNight) {
    setBackgroundColor(ColorModes.getColor(colorMode));
  }
}
