/*
 * Draws a vertical level gauge: a translucent bordered box centred in the view, with an opaque
 * fill rising from its bottom to percent of its height. Faint divider lines cross the fill at each
 * tenth of the height. XML attributes supply the box size, the divider colour and the starting
 * percent. computeRects derives both rects from the view size and caches them behind layoutValid,
 * which setPercent and size changes clear. Theme-name changes recolour the box and fill, and
 * night-mode changes recolour the dividers.
 */
package com.zenderex.avengers.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.theme.ThemeManager;

/**
 * 数学分析数据中的百分比柱
 *
 */

public class MathLevelView extends View implements ThemeManager.ThemeListener {

    // relative data
    private int rectWidth, rectHeight, percent;
    /**
     * Divider line colour read from XML.
     */
    private int dividerColor;

    private Paint borderPaint, fillPaint, backPaint, dividerPaint;
    // 内外矩形
    private RectF outerRect, innerRect;
    private boolean layoutValid = false;

    public MathLevelView(Context context) {
        this(context, null);
    }

    public MathLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MathLevelView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        ThemeManager.getInstance().addListener(this);
        readAttributes(context, attrs);
        initPaints(); // 生成画笔属性
    }

    private void initPaints() {
        int color = ThemeManager.getInstance().getNamePrimaryColor();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(color);

        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(color);
        backPaint.setAlpha(150);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(2f);
        dividerPaint.setAlpha(100);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(1f, getContext()));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    // Read in XML attributes
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MathLevelView);
        rectWidth = ta.getDimensionPixelSize(R.styleable.MathLevelView_rect_width, DensityUtil.dpToPx(50f, context));
        rectHeight = ta.getDimensionPixelSize(R.styleable.MathLevelView_rect_height, DensityUtil.dpToPx(85f, context));
        dividerColor = ta.getColor(R.styleable.MathLevelView_divider_color, 0xffffff);
        percent = ta.getInteger(R.styleable.MathLevelView_percent, 0);
        ta.recycle();
    }

    // Compute drawing rectangles
    private void computeRects() {
        int borderWidth = DensityUtil.dpToPx(1f, getContext());
        int padding = DensityUtil.dpToPx(1f, getContext());

        // The outer rect is the inner box grown by 1dp of padding on each side plus the border
        // width, centred on the same point.
        int left = ((getWidth() - rectWidth) - 2 * padding - borderWidth) / 2;
        int top = (getHeight() - rectHeight - 2 * padding - borderWidth) / 2;
        outerRect = new RectF(left, top, left + rectWidth + borderWidth + 2
                * padding, top + rectHeight + borderWidth + 2 * padding);
        left = (getWidth() - rectWidth) / 2;
        top = (getHeight() - rectHeight) / 2;
        // The fill top sits (100 - percent)% of the box down: height 85 at 40 percent starts 51
        // pixels below the top, with integer division dropping fractions.
        innerRect = new RectF(left, top + rectHeight * (100 - percent) / 100,
                left + rectWidth, top + rectHeight);

        // The rects are cached until setPercent or a new size clears this flag.
        layoutValid = true;
    }

    @Override
    public void onNameChanged(String curThemeName) {
        setInnerColor(ThemeManager.getInstance().getNamePrimaryColor());
    }

    @Override
    public void onNightChanged(boolean isNightMode) {
        // Night-mode changes recolour the dividers with the theme's flag colour, replacing the XML
        // divider colour.
        dividerPaint.setColor(ThemeManager.getInstance().getFlagPrimaryColor());
        dividerPaint.setAlpha(100);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutValid = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 如果布局失效，重新创建
        if (!layoutValid) {
            computeRects();
        }

        int outerRoundRadius = DensityUtil.dpToPx(3f, getContext());
        int innerRoundRadius = DensityUtil.dpToPx(2f, getContext());

        // 绘制边框
        canvas.drawRoundRect(outerRect, outerRoundRadius, outerRoundRadius, backPaint);
        canvas.drawRoundRect(outerRect, outerRoundRadius, outerRoundRadius, borderPaint);
        canvas.drawRoundRect(innerRect, innerRoundRadius, innerRoundRadius, fillPaint);

        // Bottom edge of the box, from which divider lines are measured upward.
        int dividerBaseline = (getHeight() - rectHeight) / 2 + rectHeight;

        // 绘制分隔线
        float dividerY;
        // Lines at each tenth of the box height stop at the first one at or above the fill top:
        // with height 85 at 40 percent the fourth line reaches 51, so three lines are drawn.
        for (int i = 1; i <= 10; ++i) {
            dividerY = dividerBaseline - (rectHeight / 10f) * i;
            if ((int) dividerY <= innerRect.top) {
                break;
            }
            canvas.drawLine(innerRect.left, dividerY, innerRect.right, dividerY, dividerPaint);
        }
    }

    public void setInnerColor(int color) {
        fillPaint.setColor(color);
        backPaint.setColor(color);
        // Alpha is set after setColor because setColor replaces the alpha.
        backPaint.setAlpha(150);
        borderPaint.setColor(color);

        invalidate();
    }

    public void setPercent(int percent) {
        this.percent = percent;
        // Clearing the flag makes the next draw recompute the fill rect for the new percent.
        layoutValid = false;
        invalidate();
    }
}
