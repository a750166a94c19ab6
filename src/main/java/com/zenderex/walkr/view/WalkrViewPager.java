/*
 * Makes a ViewPager that, when it has more than one child, asks its parent not to intercept on
 * down and move. This keeps enclosing scrolling containers from stealing horizontal swipes, and
 * the claim is given back on up or cancel. Events are always forwarded to the pager, and the pager
 * always reports them as handled.
 */
package com.zenderex.walkr.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WalkrViewPager extends ViewPager {

    PointF downPoint = new PointF();
    PointF currentPoint = new PointF();

    public WalkrViewPager(Context context) {
        super(context);
    }

    public WalkrViewPager(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With one page or none, nothing can be swiped, so the parent is allowed to intercept as
        // usual.
        if(getChildCount() <= 1){
            return super.onTouchEvent(event);
        }
        currentPoint.x = event.getX();
        currentPoint.y = event.getY();
        //捕获手指触摸按下动作
        //捕获手指触摸移动动作
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);

        }
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            getParent().requestDisallowInterceptTouchEvent(false);
            // An up at exactly the down point is consumed, once the pager has ended its drag.
            if(downPoint.x ==currentPoint.x && downPoint.y ==currentPoint.y){
                super.onTouchEvent(event);
                return true;
            }
        }

        // The pager's own result is ignored; returning true keeps the rest of the gesture coming
        // to this view.
        super.onTouchEvent(event);

        return true;
    }
}
