/*
 * A round check indicator drawn entirely through its background: an outer ring in outerColor that
 * shows only when checked, and an inset inner circle that switches to pressColor while pressed.
 * Colors and ring width come from XML attributes, and the background is rebuilt on setCheck and
 * whenever the theme name changes.
 */
package com.zenderex.walkr.view;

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
import com.zenderex.walkr.theme.ThemeManager;

public class CircleCheckView extends View implements ThemeManager.ThemeListener {


    private int innerColor;
    private int outerColor;
    private int pressColor;
    /**
     * Ring thickness in pixels, 2dp by default; used as the inset of the inner circle on all four
     * sides.
     */
    private int outerWidth;
    private boolean checked = false;

    public CircleCheckView(Context context) {
        this(context, null);
    }

    public CircleCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.CircleCheckView);
        outerWidth = array.getDimensionPixelOffset(R.styleable.CircleCheckView_outer_width,
                DensityUtil.dpToPx(2, context));
        // A color attribute left out gives 0, which is fully transparent.
        innerColor = array.getColor(R.styleable.CircleCheckView_inner_color, 0);
        outerColor = array.getColor(R.styleable.CircleCheckView_outer_color, 0);
        pressColor = array.getColor(R.styleable.CircleCheckView_press_color, 0);
        array.recycle();
        updateBackground();
    }

    @Override
    public void onNightChanged(boolean isNight) {

    }

    @Override
    public void onNameChanged(String name) {
        updateBackground();
    }

    private Drawable createCircleDrawable(int color){
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        return circle;
    }

    private void updateBackground(){
        int outColor;
        // When unchecked, the outer circle is transparent, so only the inner circle shows.
        if(!checked){
            outColor = getResources().getColor(R.color.transparent);
        }else{
            outColor = outerColor;
        }
        LayerDrawable background = new LayerDrawable(new Drawable[]{
                createCircleDrawable(outColor),
                createStateDrawable()
        });
        // Layer 1 is the state circle; the inset leaves outerWidth of the outer circle visible as
        // a ring.
        background.setLayerInset(1, outerWidth, outerWidth, outerWidth, outerWidth);
        setBackgroundDrawable(background);
    }

    /**
     * A StateListDrawable uses the first matching entry, so the pressed circle must come before
     * the empty state set, which matches every state.
     */
    private Drawable createStateDrawable(){
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                createCircleDrawable(pressColor));
        drawable.addState(new int[]{},
                createCircleDrawable(innerColor));
        return drawable;
    }

    public void setCheck(boolean check){
        checked = check;
        updateBackground();
    }
}
