/*
 * Draws a round floating action button, optionally with a drop shadow, with its icon drawn as a
 * background layer rather than as image content. readAttributes fills the size and shadow fields
 * from XML and calls updateBackground. updateBackground stacks a shadow-only circle, a state-list
 * circle and the icon, then insets the icon so it is centered on the circle. onMeasure reports a
 * fixed size of the circle plus shadow margins, which the inset circle and the centered shadow
 * both rely on. Theme callbacks rebuild the background only for the color family selected by mode.
 */
package com.zenderex.walkr.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.walkr.util.DensityUtil;

public class ThemeFloatButton extends AppCompatImageButton implements ThemeManager.ThemeListener {
    private final static Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Default pixel sizes converted from dp; readAttributes may replace them with XML values.
     * getContext() works here because field initializers run after the superclass constructor.
     */
    private int circleRadius = DensityUtil.dpToPx(25, getContext()) ;
    private int shadowRadius = DensityUtil.dpToPx(4, getContext());
    private int shadowOffsetX = DensityUtil.dpToPx(1, getContext());
    private int shadowOffsetY = DensityUtil.dpToPx(3, getContext());
    private int shadowColor;
    private int iconSize = DensityUtil.dpToPx(24,getContext());
    /**
     * 0 selects name colors and rebuilds on name changes; other values select flag colors and
     * rebuild on night changes.
     */
    private int mode;
    private Drawable iconDrawable;
    /**
     * Decides whether the shadow layer exists and whether the circle and icon are pushed in by the
     * shadow margins; updateBackground and InsetShapeDrawable read it.
     */
    boolean hasShadow = true;

    public ThemeFloatButton(Context context) {
        this(context,null);
    }

    public ThemeFloatButton(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ThemeFloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);
        readAttributes(context, attrs);
    }

    private Drawable createCircleDrawable(int color){
        ShapeDrawable shapeDrawable = new InsetShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    private void readAttributes(Context context, AttributeSet attributeSet){
        TypedArray array = context.obtainStyledAttributes(attributeSet,R.styleable.ThemeFloatButton);
        shadowColor = array.getColor(R.styleable.ThemeFloatButton_color_shadow,0x4C000000);
        circleRadius = array.getDimensionPixelSize(R.styleable.ThemeFloatButton_circle_radius,circleRadius);
        shadowRadius = array.getDimensionPixelSize(R.styleable.ThemeFloatButton_shadow_radius,shadowRadius);
        shadowOffsetX = array.getDimensionPixelSize(R.styleable.ThemeFloatButton_shadow_x_offset,shadowOffsetX);
        shadowOffsetY = array.getDimensionPixelSize(R.styleable.ThemeFloatButton_shadow_y_offset,shadowOffsetY);
        mode = array.getInteger(R.styleable.ThemeFloatButton_float_color_mode,0);
        array.recycle();
        updateBackground();
    }

    private float getCenterX(){
        // Integer division happens before the conversion to float, so an odd width rounds the
        // center down by half a pixel.
        return getMeasuredWidth()/2;
    }

    private float getCenterY(){
        return getMeasuredHeight()/2;
    }

    private int computeWidth(){
        // For example, with circleRadius 50, shadowRadius 8 and shadowOffsetX 2 pixels, the width
        // is (50 + 8 + 2) * 2 = 120; with shadowOffsetY 6 the height is (50 + 14) * 2 = 128.
        return (circleRadius+getShadowX()) * 2;
    }

    private int computeHeight(){
        return (circleRadius+getShadowY()) * 2;
    }

    private void updateBackground(){
        LayerDrawable layerDrawable;
        if(hasShadow){
            layerDrawable = new LayerDrawable(new Drawable[]{
                    new ShadowCircleDrawable(),
                    createStateDrawable(),
                    getIconDrawable()
            });
        }else {
            layerDrawable = new LayerDrawable(new Drawable[]{
                    createStateDrawable(),
                    getIconDrawable()
            });
        }

        // -1 marks that no usable intrinsic size is known, so the iconSize fallback applies; a
        // ColorDrawable placeholder also reports -1.
        int intrinsicSize = -1;
        if(getIconDrawable() != null){
            intrinsicSize = Math.max(getIconDrawable().getIntrinsicWidth(), getIconDrawable().getIntrinsicHeight());
        }

        // Inset that centers a square icon in the circle: with circleRadius 50 and a 48px icon,
        // the inset is 50 - 24 = 26 on each side.
        int inset = circleRadius - (intrinsicSize > 0 ? intrinsicSize : iconSize) / 2;
        int offsetX = hasShadow ? shadowRadius + Math.abs(shadowOffsetX) : 0;
        int offsetY = (hasShadow ? shadowRadius + Math.abs(shadowOffsetY) : 0 ) ;
        // The icon is always the last layer: index 2 with the shadow, 1 without.
        int index = hasShadow ? 2 : 1;
        // Adding the shadow margins gives insets of 36 left/right and 40 top/bottom in the 120x128
        // example, leaving a 48x48 icon area centered at 60,64.
        layerDrawable.setLayerInset(index,inset+offsetX,inset+offsetY,inset+offsetX,inset+offsetY);
        setBackgroundDrawable(layerDrawable);
    }

    private Drawable createStateDrawable(){
        StateListDrawable stateListDrawable = new StateListDrawable();
        int bgColor,stateColor;
        if(mode == 0){
            bgColor = ThemeManager.getInstance().getNamePrimaryColor();
            stateColor = ThemeManager.getInstance().getNameTertiaryColor();
        }else {
            bgColor = ThemeManager.getInstance().getFlagPrimaryColor();
            stateColor = ThemeManager.getInstance().getFlagSecondaryColor();
        }

        // The disabled entry comes first, so a disabled button shows the normal color even if the
        // pressed state is set; the empty entry matches every remaining state.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled},createCircleDrawable(bgColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},createCircleDrawable(stateColor));
        stateListDrawable.addState(new int[]{},createCircleDrawable(bgColor));
        return stateListDrawable;
    }

    private Drawable getIconDrawable(){
        if(iconDrawable != null){
            return iconDrawable;
        }else {
            // A transparent placeholder keeps the layer count fixed when no icon has been set.
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    private int getShadowX(){
        return shadowRadius + Math.abs(shadowOffsetX);
    }

    private int getShadowY(){
        return shadowRadius + Math.abs(shadowOffsetY);
    }

    @Override
    public void onNameChanged(String name) {
        if(mode == 0)
            updateBackground();
    }

    @Override
    public void onNightChanged(boolean isNight) {
        if(mode == 1)
            updateBackground();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so layout width and height attributes do not
        // change the button size.
        setMeasuredDimension(computeWidth(),computeHeight());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The comparison is by identity, so passing the same drawable object again skips the
        // rebuild. super.setImageDrawable is not called, so the icon is drawn only as a background
        // layer.
        if(this.iconDrawable != drawable){
            this.iconDrawable = drawable;
            updateBackground();
        }
    }

    @Override
    public void setImageResource(int resId) {
        // The loaded drawable replaces the icon layer the same way setImageDrawable does.
        Drawable drawable = getResources().getDrawable(resId);
        if(drawable != iconDrawable){
            this.iconDrawable = drawable;
            updateBackground();
        }
    }

    private class ShadowCircleDrawable extends Drawable {

        private Paint fillPaint;
        private Paint clearPaint;

        private ShadowCircleDrawable(){
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            configure();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void configure(){
            // These calls resolve to the enclosing button: the software layer lets the shadow
            // layer render, and the shadow is skipped in the layout preview.
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(ThemeManager.getInstance().getNamePrimaryColor());
            clearPaint.setXfermode(clearXfermode);

            if(!isInEditMode()){
                fillPaint.setShadowLayer(shadowRadius,shadowOffsetX,shadowOffsetY,shadowColor);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // The filled circle casts the offset shadow, then the CLEAR pass erases the circle
            // itself, leaving only the halo around the state circle drawn above.
            canvas.drawCircle(getCenterX(), getCenterY(), circleRadius, fillPaint);
            canvas.drawCircle(getCenterX(), getCenterY(), circleRadius, clearPaint);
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

    private class InsetShapeDrawable extends ShapeDrawable{
        private int insetLeft;
        private int insetTop;

        private InsetShapeDrawable(Shape shape){
            super(shape);

            // Margins are fixed when the drawable is built, so a later change to hasShadow or the
            // shadow sizes needs updateBackground to create new circles.
            insetLeft = hasShadow ? shadowRadius + Math.abs(shadowOffsetX) : 0;
            insetTop = hasShadow ? shadowRadius + Math.abs(shadowOffsetY) : 0;
        }

        @Override
        public void draw(Canvas canvas) {
            // Bounds are re-applied on each draw to the circle area of the fixed size: 10,14 to
            // 110,114 in the 120x128 example, a 100px circle centered at 60,64 like the shadow.
            setBounds(insetLeft,insetTop,computeWidth() - insetLeft,computeHeight() - insetTop);
            super.draw(canvas);
        }
    }
}
