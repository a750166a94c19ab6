/*
 * Draws a pressable disc inside a ring. The bottom oval uses the name secondary color; the inset
 * state oval on top shows the name tertiary color while pressed and the name primary color
 * otherwise. The ring width comes from the circle_width attribute, defaulting to 2dp, and
 * setPadding(int) can change it later. Each change and each name change rebuilds the layered
 * background.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.walkr.util.DensityUtil;

public class ThemeCircleView extends View implements ThemeManager.ThemeListener  {
    private int strokeWidth;

    public ThemeCircleView(Context context) {
        this(context,null);
    }

    public ThemeCircleView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ThemeCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeCircleView);
        // getDimensionPixelOffset truncates the dimension to whole pixels.
        strokeWidth = a.getDimensionPixelOffset(R.styleable.ThemeCircleView_circle_width, DensityUtil.dpToPx(2,context));
        // recycle hands the attribute array back for reuse, so it must not be read after this
        // line.
        a.recycle();
        refreshBackground();
    }

    private Drawable createCircleDrawable(int color){
        ShapeDrawable shape = new ShapeDrawable(new OvalShape());
        shape.getPaint().setColor(color);
        return shape;
    }

    private void refreshBackground(){
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                createCircleDrawable(ThemeManager.getInstance().getNameSecondaryColor()),
                createStateDrawable()
        });

        // Insetting only layer 1 by strokeWidth on all four sides leaves a band of layer 0 visible
        // around it. For example, a 40px view with strokeWidth 4 shows a 32px inner disc inside a
        // 4px ring.
        layerDrawable.setLayerInset(1,strokeWidth,strokeWidth,strokeWidth,strokeWidth);
        setBackgroundDrawable(layerDrawable);
    }

    private Drawable createStateDrawable(){
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed},createCircleDrawable(
                ThemeManager.getInstance().getNameTertiaryColor()));
        stateListDrawable.addState(new int[]{},createCircleDrawable(
                ThemeManager.getInstance().getNamePrimaryColor()
        ));
        return stateListDrawable;
    }

    @Override
    public void onNameChanged(String name) {
        refreshBackground();
    }

    /**
     * Every color used here is a name color, so a night change needs no rebuild.
     */
    @Override
    public void onNightChanged(boolean isNight) {

    }

    /**
     * A one-argument overload, separate from View's four-argument setPadding; it sets the ring
     * width, not content padding.
     */
    public void setPadding(int padding){
        strokeWidth = padding;
        refreshBackground();
    }
}
