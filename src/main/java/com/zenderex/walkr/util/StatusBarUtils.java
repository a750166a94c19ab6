package com.zenderex.walkr.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Status bar colour and icon shade: dark icons for a light bar, light icons for a dark one.
 */
public class StatusBarUtils {

    public static void prepare(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        prepare(activity);
        activity.getWindow().setStatusBarColor(color);
    }

    /** Sets dark icons; false where the system has none, so the bar must stay dark. */
    public static boolean trySetLightStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }

    /** Sets light icons. */
    public static void clearLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
