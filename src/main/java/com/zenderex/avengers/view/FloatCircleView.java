/*
 * Draws a circular floating-button face: a background of two stacked ovals, with an optional
 * centred label drawn on top in onDraw. updateBackground rebuilds the background from a boolean
 * preference that defaults to true. When true, both ovals use one translucent black colour;
 * otherwise the outer oval takes the theme's secondary colour and the inner oval its primary
 * colour. The inner oval is inset by padding on every side, so the outer colour shows as a ring
 * that wide. The view registers with ThemeManager when constructed and rebuilds the background
 * when the theme name changes.
 */
package com.zenderex.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.theme.ThemeManager;

/**
 * 浮动按钮中的圆形 view
 */

public class FloatCircleView extends View implements ThemeManager.ThemeListener {
    /**
     * Label drawn centred in the view; null or empty draws nothing.
     */
    private String text;
    /**
     * Inset in pixels of the inner oval from the outer one, which is the visible ring width; it
     * starts at 2dp.
     */
    private int padding;
    private Paint textPaint;
    /**
     * Reused on each draw to measure the label without allocating.
     */
    private Rect textBounds;

    public FloatCircleView(Context context) {
        this(context, null);
    }

    public FloatCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ThemeManager.getInstance().addListener(this);
        padding = DensityUtil.dpToPx(2f, context);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3f);
        textPaint.setTextSize(DensityUtil.dpToPx(12f, getContext()));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textBounds = new Rect();

        // Must run after padding is set, since the inset layer reads it.
        updateBackground();
    }

    private Drawable createOvalDrawable(int color) {
        ShapeDrawable d = new ShapeDrawable(new OvalShape());
        d.getPaint().setColor(color);

        return d;
    }

    private void drawText(Canvas canvas) {
        if (TextUtils.isEmpty(text)) { return; }

        // The measured bounds are used only for horizontal centring; vertical centring uses font
        // metrics, so the baseline does not shift with each string's glyphs.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Centres the span from fm.top to fm.bottom: height 40, top -11 and bottom 3 give (40 - 3
        // - 11) / 2 = 13, then baseline 13 + 11 = 24, so the text box runs from 13 to 27.
        int baseline = (getHeight() - fm.bottom + fm.top) / 2 - fm.top;
        canvas.drawText(text, (getWidth() - textBounds.width()) / 2, baseline, textPaint);
    }

    private void updateBackground() {
        int outerColor, innerColor;
        if (PrefsManager.getInstance().getBoolean("KEY_FLOATING_DESKTOP_TRANS", true)) {
            outerColor = ContextCompat.getColor(getContext(), R.color.black_20_transparency);
            innerColor = ContextCompat.getColor(getContext(), R.color.black_20_transparency);
        } else {
            outerColor = ThemeManager.getInstance().getNameSecondaryColor();
            innerColor = ThemeManager.getInstance().getNamePrimaryColor();
        }
        LayerDrawable background = new LayerDrawable(new Drawable[] {
                createOvalDrawable(outerColor),
                createOvalDrawable(innerColor)
        });
        // Layer 1 is the inner oval; insetting it by padding leaves the outer oval visible as a
        // ring.
        background.setLayerInset(1, padding, padding, padding, padding);
        setBackgroundDrawable(background);
    }

    public void refresh() {
        updateBackground();
    }

    @Override public void onNameChanged(String curThemeName) {
        refresh();
    }
    @Override public void onNightChanged(boolean isNightMode) {}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
    }

    /**
     * Unlike View's four-argument padding, this single value only changes the ring inset and
     * rebuilds the background.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        updateBackground();
    }

    /**
     * Only redraws; the view is not remeasured for the new label.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
