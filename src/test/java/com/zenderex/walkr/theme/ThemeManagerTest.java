/*
 * Checks that ThemeColorView takes its colour from the ThemeManager singleton's source when built,
 * and is recoloured when the name or the night flag changes. A view without attributes follows the
 * name's primary colour, and one with view_color_mode 0 follows the night flag's primary colour.
 */
package com.zenderex.walkr.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.zenderex.res.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    /** Colours derived from the name's length and the night flag, enough to tell them apart. */
    private static class Source implements ThemeManager.ThemeSource {
        public String getName() { return "blue"; }
        public boolean isNight() { return false; }
        /**
         * "blue" gives 0xFF000004 and "purple" gives 0xFF000006, the values asserted below.
         */
        public int namePrimaryColor(String name) { return 0xFF000000 | name.length(); }
        public int nameSecondaryColor(String name) { return 0; }
        public int nameTertiaryColor(String name) { return 0; }
        /**
         * Night gives 0xFF111111 and day gives 0xFFFFFFFF, so the mode-0 view's colour shows which
         * flag is in effect.
         */
        public int flagPrimaryColor(boolean night) { return night ? 0xFF111111 : 0xFFFFFFFF; }
        public int flagSecondaryColor(boolean night) { return 0; }
        public int flagTertiaryColor(boolean night) { return 0; }
    }

    /**
     * Reads the colour back from the view's background; the cast throws ClassCastException if the
     * background is not a ColorDrawable.
     */
    private static int background(ThemeColorView view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void registeredViewsAreRecolouredOnNameAndNightChanges() {
        // Set before the views are built, since the first assertions read colours right after
        // construction.
        ThemeManager.getInstance().setSource(new Source());
        Context context = RuntimeEnvironment.getApplication();
        ThemeColorView accent = new ThemeColorView(context);
        ThemeColorView background = new ThemeColorView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.view_color_mode, "0").build());
        assertEquals(0xFF000004, background(accent));
        // The attribute-less view shows the four-letter name's colour, and the mode-0 view shows
        // the day colour.
        assertEquals(0xFFFFFFFF, background(background));

        ThemeManager.getInstance().updateName("purple");
        // Only the name changed, so only the name-driven view is checked; "purple" has six
        // letters.
        assertEquals(0xFF000006, background(accent));

        ThemeManager.getInstance().updateNight(true);
        assertEquals(0xFF111111, background(background));
        // Returns the shared manager to day mode so later code using getInstance does not find
        // night still on.
        ThemeManager.getInstance().updateNight(false);
    }
}
