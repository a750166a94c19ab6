/*
 * Draws a fixed-size rounded button whose whole look lives in its background: a soft drop shadow,
 * a body colored from ThemeManager by press/enabled state, and the icon centered on top.
 * readAttributes sets the geometry and shadow, then derives the insets that the shadow and body
 * drawables both read, so they must be set before updateBackground runs. updateBackground rebuilds
 * the layered background from scratch on creation, on each theme name callback and whenever the
 * icon changes. onMeasure reports the size from the same geometry, ignoring the parent's
 * constraints.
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
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.walkr.util.DensityUtil;

/**
 * Description: 悬浮按钮-方形
 */
public class ThemeFloatRectButton extends AppCompatImageButton implements ThemeManager.ThemeListener {
    /**
     * Shared by every ShadowDrawable's clearPaint; drawing with CLEAR erases pixels to transparent
     * instead of painting over them.
     */
    private static final Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    //按钮半径
    private int radius = DensityUtil.dpToPx(25f, getContext());
    //按钮宽度
    private int width = DensityUtil.dpToPx(100f, getContext());
    //阴影半径
    private int shadowRadius = DensityUtil.dpToPx(4f, getContext());
    //阴影颜色
    private int shadowColor;
    //阴影在X轴上的偏移
    private int shadowOffsetX = DensityUtil.dpToPx(1f, getContext());
    //阴影在Y轴上的偏移
    private int shadowOffsetY = DensityUtil.dpToPx(3f, getContext());
    //插入X
    private int insetX;
    //插入Y
    private int insetY;
    //图标
    private Drawable iconDrawable;
    /**
     * Fallback icon edge used by updateBackground when the icon has no positive intrinsic size, as
     * with the transparent placeholder from getIconDrawable.
     */
    private int iconSize = DensityUtil.dpToPx(24f, getContext());

    public ThemeFloatRectButton(Context context) {
        this(context, null);
    }

    public ThemeFloatRectButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers with the ThemeManager singleton first, because readAttributes ends by building the
     * background, which reads the theme colors.
     */
    public ThemeFloatRectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ThemeManager.getInstance().addListener(this);
        readAttributes(context, attrs);
    }

    /**
     * All eight corner radii equal radius, and the inner rect set in InsetShapeDrawable.draw is
     * exactly 2*radius tall, so both ends become full semicircles and the body is a pill.
     */
    private Drawable createRoundDrawable(int color) {
        float r = radius;
        RoundRectShape rr = new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null);
        InsetShapeDrawable drawable = new InsetShapeDrawable(rr);
        drawable.getPaint().setColor(color);
        return drawable;
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeFloatRectButton);
        // Attribute values override the dp defaults from the field initializers; with no shadow
        // color set, black at 0x4C alpha is used.
        shadowColor = a.getColor(R.styleable.ThemeFloatRectButton_rect_color_shadow, 0x4C000000);
        radius = a.getDimensionPixelSize(R.styleable.ThemeFloatRectButton_rect_circle_radius, radius);
        width = a.getDimensionPixelSize(R.styleable.ThemeFloatRectButton_rect_width, width);
        shadowRadius = a.getDimensionPixelSize(R.styleable.ThemeFloatRectButton_rect_shadow_radius, shadowRadius);
        shadowOffsetX = a.getDimensionPixelSize(R.styleable.ThemeFloatRectButton_rect_shadow_x_offset, shadowOffsetX);
        shadowOffsetY = a.getDimensionPixelSize(R.styleable.ThemeFloatRectButton_rect_shadow_y_offset, shadowOffsetY);
        a.recycle();

        // These equal getShadowX/getShadowY and must be set before updateBackground, since
        // ShadowDrawable captures its rect from them and InsetShapeDrawable reads them on each
        // draw.
        insetX = shadowRadius + Math.abs(shadowOffsetX);//插入X
        insetY = shadowRadius + Math.abs(shadowOffsetY);//插入Y
        updateBackground();
    }


    /**
     * Leaves room for the shadow on both sides plus the straight middle section; at density 1 with
     * defaults: (25 + 4 + 1) * 2 + 100 = 160.
     */
    private int computeWidth() {
        return (radius + getShadowX()) * 2 + width;
    }


    /**
     * Same shadow margin vertically; defaults give (25 + 4 + 3) * 2 = 64, so the body between
     * insets is 2*radius = 50 tall.
     */
    private int computeHeight() {
        return (radius + getShadowY()) * 2;
    }


    private void updateBackground() {
        // Layer order is shadow at the bottom, state body over it, icon on top; index 2 below
        // relies on the icon being third.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{
                new ShadowDrawable(), createStateDrawable(), getIconDrawable()});

        int iconW = -1;
        if (getIconDrawable() != null) {
            iconW = Math.max(getIconDrawable().getIntrinsicWidth(), getIconDrawable().getIntrinsicHeight());
        }
        if (iconW <= 0) {
            iconW = iconSize;
        }
        // With defaults and a 24 px icon: inset = 25 - 12 = 13, top and bottom = 7 + 13 = 20, left
        // and right = (160 - 24) / 2 = 68, centering a 24 x 24 icon in 160 x 64.
        int inset = radius - iconW / 2;
        drawable.setLayerInset(2, (computeWidth() - iconW) / 2, insetY + inset, (computeWidth() - iconW) / 2, insetY + inset);
        setBackgroundDrawable(drawable);
    }


    /**
     * StateListDrawable picks the first matching entry, so disabled wins over pressed, and the
     * empty state set is the catch-all default.
     */
    private Drawable createStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_enabled},
                createRoundDrawable(ThemeManager.getInstance().getNameSecondaryColor()));
        drawable.addState(new int[]{android.R.attr.state_pressed},
                createRoundDrawable(ThemeManager.getInstance().getNameTertiaryColor()));
        drawable.addState(new int[]{}, createRoundDrawable(ThemeManager.getInstance().getNamePrimaryColor()));
        return drawable;
    }


    /**
     * Never returns null, so the LayerDrawable always has three layers.
     */
    private Drawable getIconDrawable() {
        if (iconDrawable != null) {
            return iconDrawable;
        } else {
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }


    private int getShadowX() {
        return shadowRadius + Math.abs(shadowOffsetX);
    }

    private int getShadowY() {
        return shadowRadius + Math.abs(shadowOffsetY);
    }

    @Override
    public void onNameChanged(String name) {
        updateBackground();
    }

    @Override
    public void onNightChanged(boolean night) {
    }

    /**
     * Resets its bounds on every draw, ignoring whatever LayerDrawable assigned, so the body
     * always fills the same rect as the shadow.
     */
    private class InsetShapeDrawable extends ShapeDrawable {

        private InsetShapeDrawable(Shape s) {
            super(s);
        }

        @Override
        public void draw(Canvas canvas) {
            setBounds(insetX, insetY, computeWidth() - insetX, computeHeight() - insetY);
            super.draw(canvas);
        }
    }


    /**
     * Paints only the shadow ring: it fills the body rect with a shadow-casting paint, then erases
     * the rect itself, leaving the shadow visible around it.
     */
    private class ShadowDrawable extends Drawable {
        private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private RectF rect = new RectF();

        private ShadowDrawable() {
            setupPaints();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void setupPaints() {
            // Shadow layers on shapes and the CLEAR mode render reliably only in software, so the
            // whole button drops hardware acceleration.
            ThemeFloatRectButton.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(ThemeManager.getInstance().getNamePrimaryColor());
            clearPaint.setXfermode(clearMode);
            // The layout editor preview skips the shadow and draws only the fill.
            if (!ThemeFloatRectButton.this.isInEditMode()) {
                fillPaint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
            }
            // The rect is captured once here; updateBackground builds a new ShadowDrawable each
            // time, so geometry changes take effect only after a rebuild.
            this.rect = new RectF(insetX, insetY, computeWidth() - insetX, computeHeight() - insetY);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.drawRoundRect(rect, radius, radius, clearPaint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

    /**
     * Size is fixed by radius, width and shadow, whatever the measure specs ask.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(computeWidth(), computeHeight());
    }

    /**
     * The icon goes into the background's top layer rather than the image slot; the background is
     * rebuilt only when a different instance is given.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (iconDrawable != drawable) {
            iconDrawable = drawable;
            updateBackground();
        }
    }

    @Override
    public void setImageResource(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != iconDrawable) {
            iconDrawable = drawable;
            updateBackground();
        }
    }
}
