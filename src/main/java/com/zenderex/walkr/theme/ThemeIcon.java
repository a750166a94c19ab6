/*
 * Shows a drawable resource recolored with a ThemeManager color and recolors it when the theme
 * callbacks fire, when checked changes or when the resource changes. getColor picks the color from
 * checked and iconByTheme, createTintedBitmap decodes the resource and multiplies it by that
 * color, and updateIcon caches each result by color.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.SparseArray;

import com.zenderex.res.R;

public class ThemeIcon extends AppCompatImageView implements ThemeManager.ThemeListener {
    private boolean checked;
    private boolean iconByTheme;
    private int resId;
    private Paint tintPaint;
    /**
     * Keyed by tint color, holding the last resource tinted with it, so returning to an earlier
     * color reuses the bitmap instead of decoding again.
     */
    private SparseArray<CachedIcon> icons = new SparseArray<>();

    public ThemeIcon(Context context) {
        this(context, null);
    }

    public ThemeIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThemeIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ThemeManager.getInstance().addListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeIcon);
        iconByTheme = a.getBoolean(R.styleable.ThemeIcon_icon_by_theme, false);
        // With no explicit value, theme-driven icons start checked and others unchecked.
        checked = a.getBoolean(R.styleable.ThemeIcon_icon_checked, iconByTheme);
        setImageResId(a.getResourceId(R.styleable.ThemeIcon_src_image, 0));
        a.recycle();
    }

    /**
     * Returns null if decoding fails or the bitmap is empty; any Throwable while drawing is
     * swallowed, leaving whatever bitmapResult holds at that point.
     */
    private Bitmap createTintedBitmap(int resId, int color) {
        Bitmap bitmap = decodeResource(getResources(), resId);
        if (null == bitmap || bitmap.getWidth() <= 0
                || bitmap.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmapResult = null;
        try {
            bitmapResult = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapResult);
            Paint paint = getPaint();
            // LightingColorFilter(color, 0) scales each RGB channel by the color's channel / 255,
            // e.g. a white pixel with color 0xFF808080 becomes 0x80 per channel; the alpha comes
            // from the paint.
            paint.setColorFilter(new LightingColorFilter(color, 0));
            paint.setAlpha(Color.alpha(color));
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } catch (Throwable e) {
        }
        return bitmapResult;
    }

    private Bitmap decodeResource(Resources resources, int id) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(resources, id);
        } catch (Throwable e) {
        }
        return bitmap;
    }

    private void updateIcon() {
        // A resource id of 0 means no icon, so nothing is drawn or cached.
        if (resId == 0) {
            return;
        }
        int color = getColor();
        CachedIcon cached = icons.get(color);
        // A cached entry for this color but another resource is re-tinted and then overwritten, so
        // each color keeps one resource.
        if (cached != null && cached.resId == resId) {
            setImageDrawable(cached.drawable);
            return;
        }
        Bitmap bitmap = createTintedBitmap(resId, color);
        if (bitmap != null) {
            BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
            setImageDrawable(d);
            icons.put(color, new CachedIcon(resId, color, d));
        }
    }

    private class CachedIcon {
        int resId;
        int color;
        BitmapDrawable drawable;

        CachedIcon(int resId, int color, BitmapDrawable d) {
            this.resId = resId;
            this.color = color;
            this.drawable = d;
        }
    }

    /**
     * Checked icons use the name primary color when theme-driven, else the flag primary; unchecked
     * ones always use the flag tertiary color.
     */
    private int getColor() {
        if (checked) {
            if (iconByTheme) {
                return ThemeManager.getInstance().getNamePrimaryColor();
            } else {
                return ThemeManager.getInstance().getFlagPrimaryColor();
            }
        } else {
            return ThemeManager.getInstance().getFlagTertiaryColor();
        }
    }

    /**
     * One lazily created paint is shared by all tinting; createTintedBitmap replaces its filter
     * and alpha on every call.
     */
    public Paint getPaint() {
        if (tintPaint == null) {
            tintPaint = new Paint();
            tintPaint.setAntiAlias(true);
            tintPaint.setFilterBitmap(true);
            tintPaint.setDither(true);
        }
        return tintPaint;
    }

    @Override
    public void onNameChanged(String name) {
        updateIcon();
    }

    @Override
    public void onNightChanged(boolean night) {
        updateIcon();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateIcon();
    }

    public void setImageResId(int resId) {
        this.resId = resId;
        updateIcon();
    }
}
