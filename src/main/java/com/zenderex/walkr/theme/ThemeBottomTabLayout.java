/*
 * Paints a bottom tab bar with rounded top corners, a soft shadow above it and a fill that darkens
 * while pressed. applyBackground stacks a shadow-only layer under a state list of clipped
 * round-rect fills. It sets that stack as the background and pads the content down by topInset, so
 * children sit below the shadow band. The background is rebuilt on every size change and on the
 * theme callback that matches themeMode, so each rebuild reads the current view size and theme
 * colors.
 */
package com.zenderex.walkr.theme;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ThemeBottomTabLayout extends RelativeLayout implements ThemeManager.ThemeListener {
    /**
     * Shared CLEAR transfer mode: painting with it erases pixels already drawn, which the shadow
     * layer uses to cut away its own fill.
     */
    private final static Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private int cornerRadius;
    private int topInset;
    /**
     * 0 picks the name colors and reacts to onNameChanged; any other value picks the flag colors
     * and reacts to onNightChanged.
     */
    private int themeMode;

    private Drawable createTabDrawable(int color) {
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded.
        RoundRectShape shape = new RoundRectShape(new float[]{cornerRadius,cornerRadius,
                cornerRadius,cornerRadius, 0,0,0,0},null,null);
        ShapeDrawable shapeDrawable = new ClippedShapeDrawable(shape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    private void applyBackground(){
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{new ShadowDrawable(),
                createStateDrawable()});
        setBackgroundDrawable(layerDrawable);
        setPadding(0,topInset,0,0);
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
        // A state list returns the first entry whose states match, so the pressed entry must come
        // before the empty catch-all entry.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},createTabDrawable(pressedColor));
        stateListDrawable.addState(new int[]{},createTabDrawable(normalColor));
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

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Rebuilding here matters because both drawables size themselves from the view width and
        // height, read at creation or draw time.
        applyBackground();
    }

    public ThemeBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ThemeManager.getInstance().addListener(this);
    }

    private class ShadowDrawable extends Drawable{

        private Paint fillPaint;
        private Paint clearPaint;
        private RectF bounds;

        private ShadowDrawable(){
            bounds = new RectF();
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            configure();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void configure(){
            // setLayerType, isInEditMode, getWidth and getHeight resolve to the enclosing view,
            // not this drawable; the software layer lets the shadow layer render on the shape.
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(ThemeManager.getInstance().getNamePrimaryColor());

            clearPaint.setXfermode(clearXfermode);

            // Edit mode is the layout preview; skipping the shadow there keeps the preview drawing
            // a plain shape.
            if(!isInEditMode()){
                fillPaint.setShadowLayer(topInset,0,0,0x4C000000);
            }

            // Bounds are taken once from the view size at construction; after a resize,
            // onSizeChanged builds a new drawable.
            bounds = new RectF(0,topInset,getWidth(),getHeight());
        }

        @Override
        public void draw(Canvas canvas) {
            // The fill draws the shape plus its blurred shadow, then the CLEAR pass erases the
            // shape area. Only the shadow halo remains, and the state layer above covers the
            // shape.
            canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,fillPaint);
            canvas.drawRoundRect(bounds,cornerRadius,cornerRadius,clearPaint);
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

    private class ClippedShapeDrawable extends ShapeDrawable{

        private ClippedShapeDrawable(Shape shape) {
            super(shape);
        }

        @Override
        public void draw(Canvas canvas) {
            // Forces the fill to start topInset below the view top. For example, topInset 12 in a
            // 100-high view gives bounds 0,12 to width,100, matching the padding band left for the
            // shadow.
            setBounds(0,topInset,getWidth(),getHeight());
            super.draw(canvas);
        }
    }
}
