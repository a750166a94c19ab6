/*
 * Shows a custom long toast when a CPU or battery temperature reaches a user-set threshold.
 * showTempWarning can be called from any thread: it posts its work to the main looper, where three
 * settings read from PrefsManager are checked in order (the on/off switch, the throttle window,
 * then the threshold). lastWarningTime is shared by both temperature types, so a CPU warning also
 * silences battery warnings until the window passes.
 */
package com.zenderex.avengers.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.res.R;
import com.zenderex.walkr.theme.ThemeIcon;
import com.zenderex.walkr.util.DensityUtil;

public class TempWarningManager {
    /**
     * Written only inside the posted runnable, so only on the main thread. Starting at 0 lets the
     * first warning through, because the current time far exceeds any window.
     */
    private static long lastWarningTime = 0;

    // type 0 is the CPU temperature, any other value the battery temperature
    public static void showTempWarning(final int temp, final int type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(!isWarningEnabled()) {
                    return;
                }
                // With the default 300000 ms window, a warning shown at time t suppresses every
                // later call until t + 300000 ms (five minutes), whatever the type.
                if(System.currentTimeMillis() - lastWarningTime < getWarningDuration()) {
                    return;
                }
                int threshold = type == 0 ? getCpuThreshold() : getBatThreshold();
                // The check is inclusive: with the default threshold of 45, a reading of 45 warns
                // and 44 does not.
                if(temp < threshold) {
                    return;
                }
                // The window restarts only when a toast is actually shown; suppressed calls do not
                // extend it.
                lastWarningTime = System.currentTimeMillis();
                Context context = BaseApplication.getInstance().getApplicationContext();
                View view = DensityUtil.inflate(context, R.layout.warning_toast);
                TextView tempView = view.findViewById(R.id.toast_temp);
                TextView detailView = view.findViewById(R.id.toast_detail);
                TextView unitView = view.findViewById(R.id.unit);
                ThemeIcon iconView = view.findViewById(R.id.toast_icon);
                tempView.setText(FormatHelper.formatTemperatureNumber(temp));
                unitView.setText(FormatHelper.temperatureUnit());
                if(type == 0) {
                    detailView.setText(R.string.cpu_temp_warning);
                    iconView.setImageResId(R.drawable.tab_1_cpu);
                } else {
                    detailView.setText(R.string.bat_temp_warning);
                    iconView.setImageResId(R.drawable.tab_1_bat);
                }
                DensityUtil.showToast(context, view, Toast.LENGTH_LONG);
            }
        });
    }

    public static boolean isWarningEnabled() {
        return PrefsManager.getInstance().getBoolean("KEY_WARNING_SWITCH", false);
    }

    public static int getWarningDuration() {
        return PrefsManager.getInstance().getInt("KEY_WARNING_DURATION", 300000);
    }

    public static int getCpuThreshold() {
        return PrefsManager.getInstance().getInt("KEY_WARNING_CPU", 45);
    }

    public static int getBatThreshold() {
        return PrefsManager.getInstance().getInt("KEY_WARNING_BAT", 45);
    }
}
