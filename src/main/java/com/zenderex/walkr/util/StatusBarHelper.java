package com.zenderex.walkr.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window side of the status bar: its colour, and whether the content is laid out under it.
 */
public class StatusBarHelper {

    private static final int UNDER_BAR = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Lays the content out under a transparent status bar. */
    public static void setTranslucent(Activity activity) {
        setColor(activity, Color.TRANSPARENT);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | UNDER_BAR);
    }

    /** Keeps the content below an opaque status bar. */
    public static void applyStandard(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~UNDER_BAR);
    }
}
