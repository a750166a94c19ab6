/*
 * Sets the warning prefs (switch on, CPU 45, battery 40, duration 600000 ms). It then checks that
 * showTempWarning toasts only at or above the threshold for its type, and at most once per
 * duration across both types. warn() idles the main looper so a posted toast is counted.
 */
package com.zenderex.avengers.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.designed4you.monster.R;
import com.zenderex.avengers.settings.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenderex.avengers")
public class TempWarningManagerTest {

    private void warn(int temp, int type) {
        TempWarningManager.showTempWarning(temp, type);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void warnsFromThresholdAtMostOncePerDuration() {
        // Pins the shadow clock to the current wall time as the base that the later advanceBy
        // calls move from.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PrefsManager.getInstance().setBoolean("KEY_WARNING_SWITCH", true);
        PrefsManager.getInstance().setInt("KEY_WARNING_CPU", 45);
        PrefsManager.getInstance().setInt("KEY_WARNING_BAT", 40);
        PrefsManager.getInstance().setInt("KEY_WARNING_DURATION", 600000);

        // Type 0 is checked against the CPU threshold: 44 stays silent and 45 toasts, so the
        // threshold is inclusive.
        warn(44, 0);
        assertEquals(0, ShadowToast.shownToastCount());
        warn(45, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("45", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_temp)).getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // Five minutes after the first toast, battery 50 is above 40 but still inside the ten
        // minutes, so no toast is shown.
        warn(50, 1);
        assertEquals(1, ShadowToast.shownToastCount());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        // At exactly ten minutes the wait counts as over, and 41 clears the battery threshold of
        // 40.
        warn(41, 1);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
