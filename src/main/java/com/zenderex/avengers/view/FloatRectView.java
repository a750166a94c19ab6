package com.zenderex.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.theme.ThemeManager;

/**
 * Draws a rounded-rectangle frame: an outer round rect that fills the view and an inner one inset
 * by strokeWidth, so the outer paint shows as a border that thick. updateColors reads the same
 * boolean preference, which defaults to true. When true, both paints get one translucent black;
 * otherwise the border takes the theme's secondary colour and the fill its primary colour. The
 * view registers with ThemeManager when constructed and recolours when the theme name changes.
 */
public class FloatRectView extends View implements ThemeManager.ThemeListener {
    private Paint innerPaint, outerPaint;
    private RectF innerRect, outerRect;

    /**
     * Corner radius of 20dp and border width of 2dp, converted to pixels once at construction.
     */
    private int radius, strokeWidth;

    public FloatRectView(Context context) {
        this(context, null);
    }

    public FloatRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ThemeManager.getInstance().addListener(this);
        radius = DensityUtil.dpToPx(20f, context);
        strokeWidth = DensityUtil.dpToPx(2f, context);

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        outerRect = new RectF();
        innerRect = new RectF();

        updateColors();
    }

    /**
     * Public so callers can recolour after the preference changes; invalidate makes the change
     * show.
     */
    public void updateColors() {
        if (PrefsManager.getInstance().getBoolean("KEY_FLOATING_DESKTOP_TRANS", true)) {
            int color = ContextCompat.getColor(getContext(), R.color.black_20_transparency);
            innerPaint.setColor(color);
            outerPaint.setColor(color);
        } else {
            innerPaint.setColor(ThemeManager.getInstance().getNamePrimaryColor());
            outerPaint.setColor(ThemeManager.getInstance().getNameSecondaryColor());
        }

        invalidate();
    }

    @Override public void onNameChanged(String curThemeName) {
        updateColors();
    }
    @Override public void onNightChanged(boolean isNightMode) {}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        outerRect.left = 0;
        outerRect.top = 0;
        outerRect.right = getWidth();
        outerRect.bottom = getHeight();
        // Both rects are recomputed on every draw from the current size, so no size callback is
        // needed.
        innerRect.left = innerRect.top = strokeWidth;
        innerRect.right = getWidth() - strokeWidth;
        innerRect.bottom = getHeight() - strokeWidth;

        canvas.drawRoundRect(outerRect, radius, radius, outerPaint);
        // The inner corner radius shrinks by the border width so the border keeps an even
        // thickness around the corners: radius 60 with border 6 gives an inner radius of 54.
        canvas.drawRoundRect(innerRect, radius - strokeWidth, radius - strokeWidth, innerPaint);
    }
}
