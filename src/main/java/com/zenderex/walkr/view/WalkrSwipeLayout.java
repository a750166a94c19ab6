/*
 * Lets the user drag a sliding view downward to dismiss it, or have it snap back. Interception
 * starts once the finger has moved down past swipeThreshold from the recorded down event, unless a
 * ScrollStateGetter reports that the content can still scroll up. onTouchEvent then makes the view
 * follow the finger within 0 to its height and fades fadeView. On release, it compares the
 * distance with flingDistance to pick animateOpen, which slides the view fully down, or
 * animateBack. setTargetTransY is the single place that moves the view, offsets the optional
 * shadow and notifies the TransYListener. The animating flag blocks new animations and drags while
 * one is running.
 */
package com.zenderex.walkr.view;

import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zenderex.walkr.util.DensityUtil;
import com.nineoldandroids.animation.ValueAnimator;

public class WalkrSwipeLayout extends FrameLayout {

    private View slidingView;
    private View shadowView;
    private View fadeView;
    /**
     * A copy made with MotionEvent.obtain, recycled before being replaced, so every drag distance
     * is measured from the most recent ACTION_DOWN.
     */
    private MotionEvent downEvent;
    private float swipeThreshold;
    private AnimListener animListener;
    private ScrollStateGetter scrollStateGetter;
    private TransYListener transYListener;
    private int flingDistance;
    /**
     * Set after start and cleared in onAnimationEnd; while true, both animate methods return at
     * once and onTouchEvent ignores touches.
     */
    private boolean animating;

    protected WalkrSwipeLayout() {
        super(null);
    }

    public interface ScrollStateGetter {
        public boolean canScrollUp(View targetView);
    }

    public interface AnimListener {
        public void onAnimEnd();
    }

    public interface TransYListener {
        public void onTransYChanged(float targetTransY);
    }

    /**
     * Moves the view from its current offset back to 0 and the fade view's alpha back to 1 over
     * 300 ms. Starting from 400 px, the halfway frame (value 0.5) gives 200 px.
     */
    private void animateBack() {
        if (animating) {
            return;
        }

        final float start = ViewCompat.getTranslationY(slidingView);
        final float alphaStart = ViewCompat.getAlpha(fadeView);

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setTargetTransY(start * (1 - value));
                ViewCompat.setAlpha(fadeView, alphaStart + (1 - alphaStart) * value);
            }
        });
        anim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                animating = false;
            }
        });
        anim.start();
        animating = true;
    }

    /**
     * Without a getter the content is treated as not scrollable, so the layout may take every
     * downward drag.
     */
    private boolean isScrollable() {
        if (scrollStateGetter == null) {
            return false;
        }
        return scrollStateGetter.canScrollUp(slidingView);
    }

    /**
     * The shadow is kept 120 dp below the sliding view's offset, so both move together.
     */
    private void setTargetTransY(float trans) {
        ViewCompat.setTranslationY(slidingView, trans);
        if (shadowView != null) {
            ViewCompat.setTranslationY(shadowView, trans + DensityUtil.dpToPx(120.0F, getContext()));
        }

        if (transYListener != null) {
            transYListener.onTransYChanged(trans);
        }
    }

    public void animateOpen() {
        animateOpen(500);
    }

    /**
     * The end is read from getHeight on each frame, so a size change mid-animation is followed.
     * From start 100 with height 500 at value 0.5, the offset is 300, and alpha 0.8 drops to 0.4.
     * The AnimListener is told only at the end of this animation, not of animateBack.
     */
    public void animateOpen(int duration) {
        if (animating) {
            return;
        }

        final float start = ViewCompat.getTranslationY(slidingView);
        final float alphaStart = ViewCompat.getAlpha(fadeView);

        ValueAnimator anim = ValueAnimator.ofFloat(0, 1f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                float end = slidingView.getHeight();
                setTargetTransY(start + (end - start) * value);
                ViewCompat.setAlpha(fadeView, alphaStart * (1 - value));
            }
        });
        anim.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                animating = false;
                if (animListener != null) {
                    animListener.onAnimEnd();
                }
            }
        });
        anim.start();
        animating = true;
    }

    /**
     * Only a downward move past swipeThreshold is stolen from the children; upward or short moves
     * stay with them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        if (isScrollable()) {
            return false;
        }
        // The down event is stored here because the drag is measured in onTouchEvent, which may
        // never see the ACTION_DOWN once a child has taken it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (downEvent != null) downEvent.recycle();
                downEvent = MotionEvent.obtain(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (downEvent != null) {
                    float dis = event.getRawY() - downEvent.getRawY();
                    if (dis > swipeThreshold) {
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        if (isScrollable()) {
            return false;
        }

        if (animating) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // Clamps the offset to 0..h and fades in proportion. With h 800 and a 200 px drag,
                // alpha becomes 0.75.
                int h = slidingView.getHeight();
                float trans = event.getRawY() - downEvent.getRawY();
                if (trans < 0) {
                    trans = 0;
                }
                else if (trans > h) {
                    trans = h;
                }
                if (fadeView != null) {
                    ViewCompat.setAlpha(fadeView, 1 - Math.abs(trans / h));
                }
                setTargetTransY(trans);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the final distance counts, not speed: past flingDistance the view slides
                // off, otherwise it returns to 0.
                float dis = event.getRawY() - downEvent.getRawY();
                if (dis > flingDistance) {
                    animateOpen();
                }
                else {
                    animateBack();
                }
                break;
        }

        // Consumes every event it reaches so the rest of the gesture keeps coming here.
        return true;
    }

    public void setOnAnimListener(AnimListener listener) {
        animListener = listener;
    }

    public void setScrollStateGetter(ScrollStateGetter getter) {
        scrollStateGetter = getter;
    }

    public void setTargetTransListener(TransYListener listener) {
        transYListener = listener;
    }
}
