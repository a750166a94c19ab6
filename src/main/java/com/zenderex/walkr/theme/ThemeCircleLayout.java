/*
 * Draws a filled circle behind its children: the name primary color when checked, the flag
 * secondary color otherwise. Each theme callback and each setChecked call builds a fresh oval, so
 * the color follows the current theme.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ThemeCircleLayout extends RelativeLayout implements ThemeManager.ThemeListener {
    private boolean checked = false;

    public ThemeCircleLayout(Context context) {
       this(context,null);
    }

    public ThemeCircleLayout(Context context, AttributeSet attrs) {
       this(context,attrs,0);
    }

    public ThemeCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);

        setBackgroundDrawable(createBackground());
    }

    private Drawable createBackground(){
        OvalShape shape = new OvalShape();
        // getWidth and getHeight are read at the moment of the call, so the shape takes the view
        // size of that moment.
        shape.resize(getWidth(),getHeight());
        ShapeDrawable shapeDrawable = new ShapeDrawable(shape);

        if(checked){
            shapeDrawable.getPaint().setColor(ThemeManager.getInstance().getNamePrimaryColor());
        }else {
            shapeDrawable.getPaint().setColor(ThemeManager.getInstance().getFlagSecondaryColor());
        }

        return shapeDrawable;
    }

    @Override
    public void onNameChanged(String name) {
        setBackgroundDrawable(createBackground());
    }

    @Override
    public void onNightChanged(boolean isNight) {
        setBackgroundDrawable(createBackground());
    }

    /**
     * The flag is stored first because createBackground reads it to choose the color.
     */
    public void setChecked(boolean checked){
        this.checked = checked;
        setBackgroundDrawable(createBackground());
    }
}
