/*
 * Static helpers for dp-to-pixel conversion, inflating with or without a parent, showing a toast
 * with a custom view and measuring text.
 */
package com.zenderex.walkr.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Density conversion, layout inflation and a few view helpers.
 */
public class DensityUtil {

    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest pixel, e.g. 4dp at density 1.5 gives 6px, and 3dp gives 4.5, which
        // rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Inflates with the parent's layout params, without attaching. */
    public static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    public static View inflate(Context context, int layout) {
        // With a null root, the layout's own root layout params are dropped, so its size comes
        // from whatever view it is later added to.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    public static View inflateLayout(Activity activity, int layout) {
        return inflate(activity, layout);
    }

    public static void showToast(Context context, View view, int duration) {
        // Built on the application context, so the toast does not keep the caller's activity
        // alive.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    public static float getTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }
}
