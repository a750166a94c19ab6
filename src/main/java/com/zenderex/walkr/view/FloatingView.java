/*
 * Shows its single child in a system overlay window placed from the top-left corner by the layout
 * params' x and y. Touches are intercepted only once the finger passes the touch slop, so short
 * taps reach the child. After that, onTouchEvent moves the window by the finger's raw offset and
 * reports the new position. show and hide add or remove the window at most once each, tracked by
 * shown.
 */
package com.zenderex.walkr.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A window over other apps holding one content view. Dragging moves it and reports the new
 * position to the move listener; a touch that does not pass the touch slop reaches the content
 * as a click.
 */
public class FloatingView extends FrameLayout {

    public interface OnMoveListener {
        void onMove(int x, int y);
    }

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final int touchSlop;
    private OnMoveListener moveListener;
    private boolean shown;
    private boolean dragging;
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    public FloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Android O and later need TYPE_APPLICATION_OVERLAY for windows over other apps; earlier
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the window beneath, and TRANSLUCENT lets
        // transparent pixels show through.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        removeAllViews();
        addView(view);
    }

    public void setMoveListener(OnMoveListener listener) {
        moveListener = listener;
    }

    /**
     * Before show, only the params change, and addView then places the window at this position.
     */
    public void setPosition(int x, int y) {
        params.x = x;
        params.y = y;
        if (shown) {
            windowManager.updateViewLayout(this, params);
        }
    }

    public void show() {
        if (!shown) {
            windowManager.addView(this, params);
            shown = true;
        }
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(this);
            shown = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen-based, so the offset stays correct while the window moves
            // under the finger.
            downX = event.getRawX();
            downY = event.getRawY();
            startX = params.x;
            startY = params.y;
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: with a slop of 8, a move of 6 right and 6 down is about 8.5 away, so
            // dragging turns true and the rest of the gesture goes to onTouchEvent.
            dragging = Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down event that the child does not take lands here, so the start point is recorded
            // the same way.
            onInterceptTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: with the window at 100,200, a down at raw 50,60 and a move to raw 80,50,
            // the window moves to 130,190.
            setPosition(startX + (int) (event.getRawX() - downX), startY + (int) (event.getRawY() - downY));
            if (moveListener != null) {
                moveListener.onMove(params.x, params.y);
            }
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }
}
