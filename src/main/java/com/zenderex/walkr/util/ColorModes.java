package com.zenderex.walkr.util;

import com.zenderex.walkr.theme.ThemeManager;

/**
 * Colour modes of the themed layouts: 0 background (night flag primary), 1 secondary background,
 * 2 theme accent (name primary), 3 name secondary, 4 name tertiary, 5 flag tertiary.
 */
public class ColorModes {

    public static int getColor(int mode) {
        ThemeManager theme = ThemeManager.getInstance();
        switch (mode) {
            case 1: return theme.getFlagSecondaryColor();
            case 2: return theme.getNamePrimaryColor();
            case 3: return theme.getNameSecondaryColor();
            case 4: return theme.getNameTertiaryColor();
            case 5: return theme.getFlagTertiaryColor();
            default: return theme.getFlagPrimaryColor();
        }
    }
}
