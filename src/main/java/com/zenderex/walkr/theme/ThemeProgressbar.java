/*
 * Draws a rounded track across the full view, then a rounded fill whose width is the progress
 * share of that width. Both colours are read from ThemeManager at draw time, so each theme change
 * only needs to invalidate.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar: the track in the secondary background colour, the progress (0..100) in the
 * theme's colour, both with round ends.
 */
public class ThemeProgressbar extends View implements ThemeManager.ThemeListener {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF rect = new RectF();
  private int progress;

  public ThemeProgressbar(Context context) {
    this(context, null);
  }

  public ThemeProgressbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    ThemeManager.getInstance().addListener(this);
  }

  public void setProgress(int progress) {
    // Clamps to 0..100, e.g. 130 becomes 100 and -5 becomes 0.
    this.progress = Math.max(0, Math.min(100, progress));
    invalidate();
  }

  @Override protected void onDraw(Canvas canvas) {
    // Half the height as the corner radius gives fully round ends.
    float radius = getHeight() / 2f;
    rect.set(0, 0, getWidth(), getHeight());
    paint.setColor(ThemeManager.getInstance().getFlagSecondaryColor());
    canvas.drawRoundRect(rect, radius, radius, paint);
    // Reuses rect with only the right edge moved, e.g. a width of 200 at progress 35 gives 70.
    rect.right = getWidth() * progress / 100f;
    paint.setColor(ThemeManager.getInstance().getNamePrimaryColor());
    canvas.drawRoundRect(rect, radius, radius, paint);
  }

  @Override public void onNameChanged(String name) {
    invalidate();
  }

  @Override public void onNightChanged(boolean isNight) {
    invalidate();
  }
}
