/*
 * Checks that the theme installed at application start reaches ThemeTextView: a view marked
 * text_by_theme takes the theme's primary colour, and an unmarked one takes the day or night text
 * colour. Changing the theme's name and night setting afterwards recolours both views that already
 * exist, without building them again.
 */
package com.zenderex.avengers.settings;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.designed4you.monster.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.walkr.theme.ThemeManager;
import com.zenderex.walkr.theme.ThemeTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarvelThemeProviderTest {

    @Test
    public void themeColoursReachThemedView() {
        BaseApplication app = BaseApplication.getInstance();
        // the application installed the provider at its start; these read through it
        ThemeManager.getInstance().updateName("MARVEL_THEME_HULK");
        ThemeManager.getInstance().updateNight(false);
        // Setting text_by_theme to "true" is what separates the themed view from the plain one
        // below.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text_by_theme, "true").build();
        ThemeTextView themed = new ThemeTextView(app, attrs);
        ThemeTextView plain = new ThemeTextView(app);
        assertEquals(ContextCompat.getColor(app, R.color.green_primary), themed.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.day_text_color), plain.getCurrentTextColor());

        ThemeManager.getInstance().updateName("MARVEL_THEME_STARK");
        ThemeManager.getInstance().updateNight(true);
        assertEquals(ContextCompat.getColor(app, R.color.red_primary), themed.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, R.color.night_text_color), plain.getCurrentTextColor());
    }
}
