/*
 * Draws a circle of one colour that grows from the centre of a given view until it covers the
 * whole window, then removes itself. create turns the view's window location into a centre point
 * in the root view's coordinates. start adds this view at full size on top of the root and
 * animates the radius, redrawing on each frame. The end listener then detaches the view.
 */
package com.zenderex.walkr.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * The theme-change reveal: a circle of the given colour grows from the centre of a view until it
 * covers the window, then is removed, uncovering the recoloured screen.
 */
public class RippleAnimation extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float centerX;
    private final float centerY;
    private final ViewGroup root;
    private float radius;
    /**
     * Length in milliseconds; setDuration only has an effect when it is called before start.
     */
    private long duration = 500;

    private RippleAnimation(ViewGroup root, float centerX, float centerY, int color) {
        super(root.getContext());
        this.root = root;
        this.centerX = centerX;
        this.centerY = centerY;
        paint.setColor(color);
    }

    /**
     * The root view is cast to ViewGroup, so from must be attached under a ViewGroup root.
     */
    public static RippleAnimation create(View from, int color) {
        int[] location = new int[2];
        from.getLocationInWindow(location);
        return new RippleAnimation((ViewGroup) from.getRootView(), location[0] + from.getWidth() / 2f,
                location[1] + from.getHeight() / 2f, color);
    }

    public RippleAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start() {
        // Because it is added last, the overlay draws above the root's other children.
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The final radius is the distance to the farthest corner. Example: a centre at 100,300 in
        // a 1080 by 1920 root gives 980 and 1620, so a radius of about 1893.
        float maxX = Math.max(centerX, root.getWidth() - centerX);
        float maxY = Math.max(centerY, root.getHeight() - centerY);
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float) Math.hypot(maxX, maxY));
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(RippleAnimation.this);
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
