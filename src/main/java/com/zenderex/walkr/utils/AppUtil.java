package com.zenderex.walkr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AppUtil {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The drawable decoded as a bitmap, e.g. a notification's large icon. */
    public static Bitmap getIcon(Context context, int drawableRes) {
        return BitmapFactory.decodeResource(context.getResources(), drawableRes);
    }
}
