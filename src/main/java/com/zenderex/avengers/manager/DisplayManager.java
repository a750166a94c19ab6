/*
 * Holds a lazily created singleton that reports screen width, height, per-axis dpi and diagonal
 * size in inches. All of these are computed from the WindowManager of the Activity passed to
 * attach. Each getter calls updateMetrics, which returns early once width is non-zero, so later
 * calls reuse the cached values. attach must precede the first getter.
 */
package com.zenderex.avengers.manager;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class DisplayManager {
    private static class SingletonHolder {
        private static DisplayManager INSTANCE = new DisplayManager();
    }
    private WindowManager windowManager;
    private int width = 0;
    private int height = 0;
    private int xdpi = 0;
    private int ydpi = 0;
    private String diagonal;
    private DisplayManager() {

    }
    public static DisplayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private void updateMetrics() {
        // If width is still 0 after a pass, the metrics are computed again on the next call.
        if(width != 0) {
            return;
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        xdpi = (int) dm.xdpi;
        ydpi = (int) dm.ydpi;

        width = dm.widthPixels;
        height = dm.heightPixels;

        // On API 14 to 16 the hidden raw size methods are called by reflection, and any failure
        // silently keeps the DisplayMetrics size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
            }
        }

        // From API 17, getRealSize gives the full physical size, including areas used by system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Exception e) {
            }
        }
        // Pixels divided by dpi give inches per axis. For 1080 by 1920 at 480 dpi this yields 2.25
        // and 4.0, so sqrt(5.0625 + 16) formats as "4.59".
        double x = Math.pow(width / dm.xdpi, 2);
        double y = Math.pow(height / dm.ydpi, 2);
        double inches = Math.sqrt(x + y);
        diagonal = new DecimalFormat("#.00").format(inches);
    }
    public void attach(Activity activity) {
        windowManager = activity.getWindowManager();
    }

    public int getWidth() {
        updateMetrics();
        return width;
    }

    public int getHeight() {
        updateMetrics();
        return height;
    }

    public int getXdpi() {
        updateMetrics();
        return xdpi;
    }

    public int getYdpi() {
        updateMetrics();
        return ydpi;
    }

    public String getDiagonal() {
        updateMetrics();
        return diagonal;
    }
}
