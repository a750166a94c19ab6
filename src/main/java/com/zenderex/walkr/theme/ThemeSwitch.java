/*
 * Switch whose thumb and track are tinted from ThemeManager: the checked state uses the theme
 * name's primary and secondary colors, and the unchecked state uses colors that depend on the
 * night flag. Tints are rebuilt on construction and on every theme change.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.zenderex.res.R;

public class ThemeSwitch extends SwitchCompat implements ThemeManager.ThemeListener {

  public ThemeSwitch(Context context) {
    this(context, null);
  }

  public ThemeSwitch(Context context, AttributeSet attrs) {
    // Passes the switchStyle theme attribute as the default style, so the switch keeps the theme's
    // switch styling.
    this(context, attrs, R.attr.switchStyle);
  }

  public ThemeSwitch(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    ThemeManager.getInstance().addListener(this);
    updateColors();
  }

  private void updateColors() {
    int iconPrimary, iconSecondary;
    // At night the unchecked thumb follows the theme's tertiary flag color; by day both unchecked
    // colors are fixed constants.
    if (ThemeManager.getInstance().isNight()) {
      iconPrimary = ThemeManager.getInstance().getFlagTertiaryColor();
      iconSecondary = 0x4C999999;
    } else {
      iconPrimary = 0xFFF1F1F1;
      iconSecondary = 0xFFC6C5C5;
    }
    // A ColorStateList uses the first state set that matches, and the empty set matches every
    // state, so the empty set must stay last as the unchecked fallback.
    android.support.v4.graphics.drawable.DrawableCompat.setTintList(getThumbDrawable(), new ColorStateList(new int[][] {
        new int[] { android.R.attr.state_checked },
        new int[] {}
    }, new int[] { ThemeManager.getInstance().getNamePrimaryColor(), iconPrimary }));
    android.support.v4.graphics.drawable.DrawableCompat.setTintList(getTrackDrawable(), new ColorStateList(new int[][] {
        new int[] { android.R.attr.state_checked },
        new int[] {}
    }, new int[] { ThemeManager.getInstance().getNameSecondaryColor(), iconSecondary }));
  }

  @Override public void onNameChanged(String name) {
    updateColors();
  }

  @Override public void onNightChanged(boolean isNight) {
    updateColors();
  }
}
