/*
 * Draws a faded full disc with a solid pie slice on top, and animates the slice when its sweep
 * changes. The constructor registers for theme callbacks, reads the XML attributes, builds the
 * paints and then the fixed bounds; initRects needs radius and padding to be read first. setAngle
 * stores the target in angle and runs a ValueAnimator that moves currentAngle toward it. onDraw
 * always paints currentAngle, so the two values differ only while an animation runs.
 */
package com.zenderex.avengers.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.library.R;
import com.zenderex.walkr.theme.ThemeManager;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

public class MathPieView extends View implements ThemeManager.ThemeListener {

    /**
     * Target sweep in degrees; onDraw never reads it, and only the end listener copies it into
     * currentAngle.
     */
    private int angle;
    private int start;
    private int padding;
    private int radius;

    /**
     * Sweep actually drawn; it starts equal to angle so the first frame needs no animation.
     */
    private int currentAngle;
    private boolean animating;

    private RectF outerBounds;
    private RectF innerBounds;

    private Paint paint;
    private Paint fadedPaint;

    private ValueAnimator animator;

    public MathPieView(Context context) {
        this(context, null);
    }

    public MathPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MathPieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ThemeManager.getInstance().addListener(this);
        readAttributes(context, attrs);
        initPaints();
        initRects();
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ThemeManager.getInstance().getNamePrimaryColor());
        fadedPaint = new Paint(paint);
        // An alpha of 150 out of 255 makes the background disc about 60% opaque in the theme
        // colour.
        fadedPaint.setAlpha(150);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MathPieView);
        angle = a.getInteger(R.styleable.MathPieView_pie_angle, 0);
        start = a.getInteger(R.styleable.MathPieView_pie_start, 0);
        padding = a.getDimensionPixelOffset(R.styleable.MathPieView_pie_padding, 0);
        radius = a.getDimensionPixelOffset(R.styleable.MathPieView_pie_radius, 0);
        a.recycle();
        currentAngle = angle;
        animating = false;
    }

    /**
     * Bounds come once from the attributes, not from the measured size, so the drawing is a
     * radius*2 square at the top-left whatever size layout gives the view. For example, radius 50
     * and padding 4 give an outer box of 0..100 and an inner box of 4..96.
     */
    private void initRects() {
        outerBounds = new RectF(0, 0, radius * 2, radius * 2);
        innerBounds = new RectF(padding, padding, radius * 2 - padding, radius * 2 - padding);
    }

    @Override
    public void onNameChanged(String colorName) {
        int color = ThemeManager.getInstance().getNamePrimaryColor();
        paint.setColor(color);
        fadedPaint.setColor(color);
        // Paint.setColor also replaces the alpha with the colour's own, so the fade has to be set
        // again after it.
        fadedPaint.setAlpha(150);
        invalidate();
    }

    @Override
    public void onNightChanged(boolean isNight) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(outerBounds, 0, 360, true, fadedPaint);
        // Android measures arc angles in degrees clockwise from the positive x axis, so a start of
        // 270 begins the slice at the top.
        canvas.drawArc(innerBounds, start, currentAngle, true, paint);
    }

    public void setAngle(int newAngle) {
        if (angle == newAngle) {
            return;
        } else {
            angle = newAngle;
        }

        if (animating && animator != null) {
            // stop the previous animation, without its end listener snapping to the new target
            animator.removeAllListeners();
            animator.cancel();
            animating = false;
        }

        // Starting from currentAngle rather than the old target keeps the slice continuous. If a
        // 90 to 180 animation is at 120 when setAngle(60) arrives, the new animation runs from 120
        // to 60.
        animator = ValueAnimator.ofInt(currentAngle, newAngle);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentAngle = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // Snaps to the stored target so the last frame shows exactly angle, even if the
                // last animated value was different.
                currentAngle = angle;
                invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public void setStart(int start) {
        // The new start applies on the next draw, with no animation.
        this.start = start;
        invalidate();
    }
}
