/*
 * A ViewPager whose swiping is off until setCanScroll(true); while it is off, the pager neither
 * intercepts nor handles touches, so they go to its children and to its parents.
 */
package com.zenderex.walkr.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PinViewPager extends ViewPager {

    private boolean canScroll = false;

    public PinViewPager(Context context) {
        this(context, null);
    }

    public PinViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!canScroll){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!canScroll){
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setCanScroll(boolean can){
        canScroll = can;
    }
}
