/*
 * Relative layout whose background is a rounded rectangle filled with the ColorModes color for a
 * mode read from XML, with separate radii for the top and bottom corners. It registers with
 * ThemeManager and rebuilds the whole drawable on every name or night change, so the fill follows
 * the current theme.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenderex.res.R;
import com.zenderex.walkr.util.ColorModes;
import com.zenderex.walkr.util.DensityUtil;

public class ThemeRectRelativeLayout extends RelativeLayout implements ThemeManager.ThemeListener {

  private int colorMode;
  /**
   * Field initializers run after the superclass constructor, so getContext() is available here;
   * these 12dp values stay in effect when the XML gives no radius.
   */
  private int topRadius = DensityUtil.dpToPx(12.0F, getContext());
  private int bottomRadius = DensityUtil.dpToPx(12.0F, getContext());

  public ThemeRectRelativeLayout(Context context) {
    this(context, null);
  }

  public ThemeRectRelativeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ThemeRectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    ThemeManager.getInstance().addListener(this);
    readAttributes(context, attrs);
  }

  private Drawable createBackground() {
    // RoundRectShape takes x/y radius pairs for the top-left, top-right, bottom-right and
    // bottom-left corners, so the first four values round the top edge and the last four the
    // bottom.
    float[] radii = {topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius};
    // Null inset and inner radii give a solid shape with no hole.
    ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
    drawable.getPaint().setColor(ColorModes.getColor(colorMode));
    return drawable;
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeLayout);
    colorMode = ta.getInteger(R.styleable.ThemeLayout_layout_color_mode, 0);
    topRadius = ta.getDimensionPixelOffset(R.styleable.ThemeLayout_top_radius, topRadius);
    bottomRadius = ta.getDimensionPixelOffset(R.styleable.ThemeLayout_bottom_radius, bottomRadius);
    ta.recycle();
    setBackgroundDrawable(createBackground());
  }

  @Override public void onNameChanged(String name) {
    setBackgroundDrawable(createBackground());
  }

  @Override public void onNightChanged(boolean isNight) {
    setBackgroundDrawable(createBackground());
  }
}
