/*
 * Fills its whole bounds with a rounded rectangle in the colour that ColorModes gives for the
 * current mode, read fresh from the theme at each draw. A mode change or a theme change only
 * invalidates.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.walkr.util.ColorModes;
import com.zenderex.walkr.util.DensityUtil;

/**
 * A rounded box filled with the colour of its colour mode: 1 normal, 2 selected.
 */
public class ThemeRectColorView extends View implements ThemeManager.ThemeListener {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF rect = new RectF();
  /**
   * Starts in mode 1; setColorMode accepts any int, and ColorModes maps values outside 1..5 to the
   * flag primary colour.
   */
  private int colorMode = 1;

  public ThemeRectColorView(Context context) {
    this(context, null);
  }

  public ThemeRectColorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    ThemeManager.getInstance().addListener(this);
  }

  public void setColorMode(int colorMode) {
    this.colorMode = colorMode;
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    // The corner radius is a fixed 4dp, converted on each draw, e.g. 10px at density 2.5.
    float radius = DensityUtil.dpToPx(4.0F, getContext());
    paint.setColor(ColorModes.getColor(colorMode));
    rect.set(0, 0, getWidth(), getHeight());
    canvas.drawRoundRect(rect, radius, radius, paint);
  }

  @Override public void onNameChanged(String name) {
    invalidate();
  }

  @Override public void onNightChanged(boolean isNight) {
    invalidate();
  }
}
