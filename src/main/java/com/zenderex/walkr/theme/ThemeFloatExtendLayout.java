/*
 * Provides a pill-shaped floating container that widens from a circle to its full width and
 * shrinks back, with a shadow and a pressed color. The width from the first size change is
 * remembered as expandedWidth. expand and collapse move the layout width between that and the view
 * height, either at once or through a 400 ms animation. A small state machine drops overlapping
 * calls and holds a request made before layout until onSizeChanged. Every size change, including
 * each animation frame, rebuilds the shadow and fill drawables from the current size.
 */
package com.zenderex.walkr.theme;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ValueAnimator;

public class ThemeFloatExtendLayout extends RelativeLayout implements ThemeManager.ThemeListener {
    private final static Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Pixel margin on every side, used both as padding and as room for the shadow blur.
     */
    private int inset;
    private int themeMode;
    private int shadowColor;
    /**
     * Full width recorded at the first size change; collapsing targets a width equal to the height
     * instead.
     */
    private int expandedWidth;
    /**
     * Starts as null, which matches no guard in expand or collapse, so the first call of either
     * proceeds.
     */
    private State state;


    private Drawable createRoundedDrawable(int color){
        // Half the inner height gives fully round ends: height 56 and inset 8 give radius 20 for a
        // 40px-tall inner shape. The value is clamped at 0 when the view is shorter than twice the
        // inset.
        int radius = Math.max(getHeight()/2 - inset, 0);
        RoundRectShape shape = new RoundRectShape(new float[]{radius, radius,
                radius, radius, radius, radius, radius, radius}, null, null);
        ExtendShapeDrawable shapeDrawable = new ExtendShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    private void applyBackground(){
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                new ShadowRoundRectDrawable(),
                createStateDrawable()
        });
        setBackgroundDrawable(layerDrawable);
        // Padding keeps children inside the inset band so they don't overlap the shadow.
        setPadding(inset,inset,inset,inset);
    }

    private Drawable createStateDrawable(){
        int pressedColor;
        int normalColor;
        if(themeMode == 0){
            pressedColor = ThemeManager.getInstance().getNameTertiaryColor();
            normalColor = ThemeManager.getInstance().getNamePrimaryColor();
        }else {
            pressedColor = ThemeManager.getInstance().getFlagSecondaryColor();
            normalColor = ThemeManager.getInstance().getFlagPrimaryColor();
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},createRoundedDrawable(pressedColor));
        stateListDrawable.addState(new int[]{},createRoundedDrawable(normalColor));
        return stateListDrawable;
    }

    @Override
    public void onNameChanged(String name) {
        if(themeMode == 0){
            applyBackground();
        }
    }

    @Override
    public void onNightChanged(boolean isNight) {
        if(themeMode == 1){
            applyBackground();
        }
    }

    public void expand(boolean animate){
        // Calls that arrive while already open or opening are dropped.
        if(state == State.OPENED || state == State.OPENING){
            return;
        }

        // An expand during the collapse animation is dropped, not queued, so the layout ends
        // closed.
        if(state == State.CLOSING){
            return;
        }

        // not laid out yet: expand once the size is known
        if(getHeight()==0){
            state = State.TARGET_OPEN;
            return;
        }

        if(animate){
            state = State.OPENING;
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F,1.0F);
            animator.setDuration(400L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    LayoutParams layoutParams = (LayoutParams)getLayoutParams();
                    // Interpolates from a circle (width equal to height) to expandedWidth. With
                    // expandedWidth 200 and height 56, value 0.5 gives 144 * 0.5 + 56 = 128.
                    layoutParams.width = (int)((expandedWidth-getHeight()) * value + getHeight());
                    // Each new width triggers onSizeChanged, which rebuilds the background so the
                    // shadow and fill follow the changing width.
                    setLayoutParams(layoutParams);
                }
            });
            animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    state = State.OPENED;
                }
            });
            animator.start();
        }else {
            state = State.OPENED;
            LayoutParams layoutParams = (LayoutParams)getLayoutParams();
            layoutParams.width = expandedWidth;
            setLayoutParams(layoutParams);
        }
    }

    public void collapse(boolean animate){
        if(state == State.CLOSED || state == State.CLOSING){
            return;
        }

        // Likewise, a collapse during the opening animation is dropped.
        if(state == State.OPENING){
            return;
        }

        // not laid out yet: collapse once the size is known
        if(getHeight()==0){
            state = State.TARGET_CLOSE;
            return;
        }

        if(animate){
            state = State.CLOSING;
            ValueAnimator animator = ValueAnimator.ofFloat(1.0F,0.0F);
            animator.setDuration(400L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    LayoutParams layoutParams = (LayoutParams)getLayoutParams();
                    // The animated value runs from 1 to 0, so the same formula shrinks from
                    // expandedWidth back to the height.
                    layoutParams.width = (int)((expandedWidth-getHeight()) * value + getHeight());
                    setLayoutParams(layoutParams);
                }
            });
            animator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    state = State.CLOSED;
                }
            });
            animator.start();
        }else {
            state = State.CLOSED;
            LayoutParams layoutParams = (LayoutParams)getLayoutParams();
            // A width equal to the height turns the pill into a circle.
            layoutParams.width = getHeight();
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change records the width; later changes, including the narrowed
        // widths set by collapse, leave it untouched.
        if(expandedWidth == 0){
            expandedWidth = getWidth();
        }
        // This must run before the pending request so the drawables match this size. The layout
        // change from expand or collapse then causes another size change and another rebuild.
        applyBackground();

        // A pending request is carried out without animation. The state then becomes OPENED or
        // CLOSED, so the next size change does not repeat it.
        if(state == State.TARGET_OPEN){
            expand(false);
        }else if(state == State.TARGET_CLOSE){
            collapse(false);
        }
    }

    protected ThemeFloatExtendLayout() {
        super(null);
    }

    private class ShadowRoundRectDrawable extends Drawable {

        private Paint fillPaint;
        private Paint clearPaint;
        private RectF bounds;
        private int radius;

        private ShadowRoundRectDrawable(){
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bounds = new RectF();

            configure();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void configure(){
            // These calls resolve to the enclosing layout: a software layer for the shadow, no
            // shadow in the layout preview, and the current view size for the bounds.
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(ThemeManager.getInstance().getNamePrimaryColor());
            clearPaint.setXfermode(clearXfermode);

            if(!isInEditMode()){
                fillPaint.setShadowLayer(inset,0,0,shadowColor);
            }

            // Bounds and radius use the same inset and formula as createRoundedDrawable and
            // ExtendShapeDrawable, so the shadow lines up with the fill for the same size.
            bounds = new RectF(inset, inset, getWidth()-inset, getHeight()-inset);
            radius = Math.max(getHeight()/2-inset, 0);
        }

        @Override
        public void draw(Canvas canvas) {
            // Fill plus shadow first, then the CLEAR pass erases the pill itself, leaving only the
            // surrounding halo under the state layer.
            canvas.drawRoundRect(bounds,radius,radius,fillPaint);
            canvas.drawRoundRect(bounds,radius,radius,clearPaint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

    private class ExtendShapeDrawable extends ShapeDrawable{


        private ExtendShapeDrawable(Shape shape) {
            super(shape);
        }

        @Override
        public void draw(Canvas canvas) {
            // Bounds come from the enclosing view on every draw, so the fill always covers the
            // area inside the inset.
            setBounds(inset,inset,getWidth()-inset,getHeight()-inset);
            super.draw(canvas);
        }
    }

    /**
     * OPENING and CLOSING last for an animation; TARGET_OPEN and TARGET_CLOSE hold a request made
     * before the view had a height.
     */
    private enum State{
        OPENED,
        CLOSED,
        OPENING,
        CLOSING,
        TARGET_OPEN,
        TARGET_CLOSE
    }
}
