/*
 * Draws a circular gauge with three parts: a full translucent track ring, a progress arc over it
 * that sweeps currentAngle degrees from start, and four fixed decorative arcs on an outer and an
 * inner circle. XML attributes supply the outer and inner radius in pixels and the angle and start
 * in degrees. initPaints and initRects derive the stroke widths and bounding rects from these
 * values. setAngle either jumps to a new sweep or animates currentAngle from its present value
 * over 300 ms, first cancelling any running animation. All paints share the theme's primary colour
 * and are refreshed when the theme name changes.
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
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 数学方程式中的圆圈
 *
 */

public class MathCircleView extends View implements ThemeManager.ThemeListener {
    private Paint trackPaint, progressPaint, tickPaint;
    private RectF outerArcRect, innerArcRect, progressRect;

    /**
     * angle is the target sweep in degrees; start is where the progress arc begins, in
     * Canvas.drawArc degrees, clockwise from the 3 o'clock position.
     */
    private int outerRadius, innerRadius, angle, start;

    private ValueAnimator animator;
    private boolean animating;
    /**
     * The sweep actually drawn; it differs from angle only while an animation runs.
     */
    private int currentAngle;

    public MathCircleView(Context context) {
        this(context, null);
    }

    public MathCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MathCircleView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);
        readAttributes(context, attrs);
        initPaints();
        initRects();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MathCircleView);
        outerRadius = ta.getDimensionPixelSize(R.styleable.MathCircleView_outer_radius, 0);
        innerRadius = ta.getDimensionPixelSize(R.styleable.MathCircleView_inner_radius, 0);
        angle = ta.getInteger(R.styleable.MathCircleView_angle, 0);
        start = ta.getInteger(R.styleable.MathCircleView_start, 0);
        ta.recycle();

        currentAngle = angle;
        animating = false;
    }

    private void initPaints() {
        int color = ThemeManager.getInstance().getNamePrimaryColor();
        // Ring stroke width is the gap between the radii less 1dp on each side: radii 50 and 30 at
        // one pixel per dp give 20 - 2 = 18 pixels.
        int trackWidth = outerRadius - innerRadius - 2 * DensityUtil.dpToPx(1f, getContext());

        // Existing paints are reused, so refreshLayout updates them in place.
        if (progressPaint == null) {
            progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        progressPaint.setColor(color);
        progressPaint.setStrokeWidth(trackWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        if (trackPaint == null) {
            trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        trackPaint.setColor(color);
        trackPaint.setStrokeWidth(trackWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        // Alpha is set after setColor because setColor replaces the alpha with the colour's own.
        trackPaint.setAlpha(150);

        if (tickPaint == null) {
            tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        tickPaint.setColor(color);
        tickPaint.setStrokeWidth(DensityUtil.dpToPx(1f, getContext()));
        tickPaint.setStyle(Paint.Style.STROKE);
    }

    private void initRects() {
        int outerLeft = DensityUtil.dpToPx(1f, getContext());
        // The outer circle starts 1dp in from the top-left; the inner circle is offset by the
        // difference in radii, so both share a centre at outerLeft + outerRadius.
        int innerLeft = outerLeft + outerRadius - innerRadius;
        int innerRight = innerLeft + innerRadius * 2;
        int outerRight = outerLeft + outerRadius * 2;
        int trackWidth = outerRadius - innerRadius;

        outerArcRect = new RectF(outerLeft, outerLeft, outerRight, outerRight);
        innerArcRect = new RectF(innerLeft, innerLeft, innerRight, innerRight);

        // A stroke is centred on its path, so the progress rect sits half a track width inside the
        // outer circle: outerLeft 1 with radii 50 and 30 gives track width 20 and a rect from 11
        // to 91, radius 40, midway between the circles.
        progressRect = new RectF(outerLeft + trackWidth / 2, outerLeft + trackWidth / 2,
                outerRight - trackWidth / 2, outerRight - trackWidth / 2);
    }

    /**
     * Call after setRadii, which only stores the radii; paints and rects are not rebuilt until
     * this runs.
     */
    public void refreshLayout() {
        initPaints();
        initRects();
    }

    public void setRadii(int outerRadius, int innerRadius) {
        this.outerRadius = outerRadius;
        this.innerRadius = innerRadius;
    }

    public void setAngle(int angle, boolean animation) {
        // An unchanged target returns at once and leaves any running animation alone.
        if (this.angle == angle) { return; }

        this.angle = angle;

        // Without animation, the drawn sweep jumps straight to the target.
        if (!animation) {
            currentAngle = angle;
            invalidate();
            return;
        }

        if (animating && animator != null) {
            // Its end listener would snap to the new target, so it is dropped before the cancel.
            animator.removeAllListeners();
            animator.cancel();
            animating = false;
        }

        // 创建动画
        animator = ValueAnimator.ofInt(currentAngle, angle);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentAngle = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Snaps the drawn sweep to the target field, so the last frame matches angle.
                currentAngle = MathCircleView.this.angle;
                invalidate();
            }

            @Override public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
        animator.start();
    }

    @Override public void onNameChanged(String curThemeName) {
        int color = ThemeManager.getInstance().getNamePrimaryColor();
        progressPaint.setColor(color);
        trackPaint.setColor(color);
        tickPaint.setColor(color);
        trackPaint.setAlpha(150);

        invalidate();
    }
    @Override public void onNightChanged(boolean isNightMode) {}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(progressRect, 0, 360, false, trackPaint);
        // The progress arc is drawn over the track with the same stroke width and colour, but
        // fully opaque.
        canvas.drawArc(progressRect, start, currentAngle, false, progressPaint);
        // Tick arcs are at fixed angles and do not depend on start or on the progress.
        canvas.drawArc(outerArcRect, 45, 135, false, tickPaint);
        canvas.drawArc(outerArcRect, 225, 120, false, tickPaint);
        canvas.drawArc(innerArcRect, 10, 80, false, tickPaint);
        canvas.drawArc(innerArcRect, 120, 180, false, tickPaint);
    }

    public void setStart(int start) {
        this.start = start;
        invalidate();
    }
}
