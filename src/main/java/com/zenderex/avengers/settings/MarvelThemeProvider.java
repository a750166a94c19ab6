/*
 * Supplies the ThemeManager with colours for the current theme. getName and isNight read the
 * chosen theme key and the night flag from PrefsManager. The name methods turn a theme key into
 * one of three colour shades, and the flag methods turn the night flag into background and text
 * colours. Every method resolves a colour resource against the application context and returns the
 * colour value itself, not the resource id.
 */
package com.zenderex.avengers.settings;

import android.support.v4.content.ContextCompat;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.walkr.theme.ThemeManager;

public class MarvelThemeProvider implements ThemeManager.ThemeSource {

    @Override
    public int namePrimaryColor(String theme) {
        BaseApplication app = BaseApplication.getInstance();
        int colorId;
        // Any key other than the four named ones falls to the green colour, including the HULK key
        // and any unknown or mistyped string. A null key throws NullPointerException because a
        // switch on a String dereferences it.
        switch (theme) {
            case "MARVEL_THEME_CAPTAIN":
                colorId = R.color.blue_primary;
                break;
            case "MARVEL_THEME_STARK":
                colorId = R.color.red_primary;
                break;
            case "MARVEL_THEME_THOR":
                colorId = R.color.cyan_primary;
                break;
            case "MARVEL_THEME_NATALIA":
                colorId = R.color.yellow_primary;
                break;
            case "MARVEL_THEME_HULK":
            default:
                colorId = R.color.green_primary;
        }
        return ContextCompat.getColor(app, colorId);
    }

    @Override
    public int nameSecondaryColor(String theme) {
        BaseApplication app = BaseApplication.getInstance();
        int colorId;
        // Uses the same key order as namePrimaryColor to map each theme to its translucent shade,
        // so a new theme needs a case in all three name methods.
        switch (theme) {
            case "MARVEL_THEME_CAPTAIN":
                colorId = R.color.blue_trans;
                break;
            case "MARVEL_THEME_STARK":
                colorId = R.color.red_trans;
                break;
            case "MARVEL_THEME_THOR":
                colorId = R.color.cyan_trans;
                break;
            case "MARVEL_THEME_NATALIA":
                colorId = R.color.yellow_trans;
                break;
            case "MARVEL_THEME_HULK":
            default:
                colorId = R.color.green_trans;
        }
        return ContextCompat.getColor(app, colorId);
    }

    @Override
    public int nameTertiaryColor(String theme) {
        BaseApplication app = BaseApplication.getInstance();
        int colorId;
        // Dark shades follow the same mapping; for example MARVEL_THEME_STARK gives red_dark here,
        // red_trans above and red_primary in the first method.
        switch (theme) {
            case "MARVEL_THEME_CAPTAIN":
                colorId = R.color.blue_dark;
                break;
            case "MARVEL_THEME_STARK":
                colorId = R.color.red_dark;
                break;
            case "MARVEL_THEME_THOR":
                colorId = R.color.cyan_dark;
                break;
            case "MARVEL_THEME_NATALIA":
                colorId = R.color.yellow_dark;
                break;
            case "MARVEL_THEME_HULK":
            default:
                colorId = R.color.green_dark;
        }
        return ContextCompat.getColor(app, colorId);
    }

    @Override
    public int flagPrimaryColor(boolean isNight) {
        BaseApplication app = BaseApplication.getInstance();
        // The three flag methods split the palette into main background, darker background and
        // text colour, each with a night and a day variant.
        int colorId = isNight ? R.color.night_background_primary : R.color.day_background_primary;
        return ContextCompat.getColor(app, colorId);
    }

    @Override
    public int flagSecondaryColor(boolean isNight) {
        BaseApplication app = BaseApplication.getInstance();
        int colorId = isNight ? R.color.night_background_dark : R.color.day_background_dark;
        return ContextCompat.getColor(app, colorId);
    }

    @Override
    public int flagTertiaryColor(boolean isNight) {
        BaseApplication app = BaseApplication.getInstance();
        int colorId = isNight ? R.color.night_text_color : R.color.day_text_color;
        return ContextCompat.getColor(app, colorId);
    }

    @Override
    public String getName() {
        return PrefsManager.getInstance().getTheme();
    }

    @Override
    public boolean isNight() {
        return PrefsManager.getInstance().isNightMode();
    }
}
