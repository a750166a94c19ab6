/*
 * Button whose text color follows ThemeManager. With button_by_theme set it uses the theme name's
 * primary color and changes only on name changes; otherwise it uses the tertiary flag color and
 * changes only on night changes. It also fixes padding, text size and background in code, and uses
 * a font asset named in XML, or bold text when none is given.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.zenderex.res.R;
import com.zenderex.walkr.util.DensityUtil;

public class ThemeTextButton extends AppCompatButton implements ThemeManager.ThemeListener {

  private boolean themeColored;

  public ThemeTextButton(Context context) {
    this(context, null);
  }

  public ThemeTextButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ThemeTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    ThemeManager.getInstance().addListener(this);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeTextButton);
    themeColored = ta.getBoolean(R.styleable.ThemeTextButton_button_by_theme, false);
    setTextColor(
        themeColored ? ThemeManager.getInstance().getNamePrimaryColor() : ThemeManager.getInstance()
            .getFlagTertiaryColor());
    String fontAsset = ta.getString(R.styleable.ThemeTextButton_button_font);
    if (fontAsset != null) {
      setTypeface(Typeface.createFromAsset(context.getAssets(), fontAsset));
    } else {
      setTypeface(null, Typeface.BOLD);
    }
    ta.recycle();
    // These run after the superclass has read the XML, so this 10dp by 5dp padding and the 13dip
    // size below replace any padding or text size given in the layout.
    setPadding(DensityUtil.dpToPx(10.0F, context), DensityUtil.dpToPx(5.0F, context), DensityUtil.dpToPx(10.0F, context),
        DensityUtil.dpToPx(5.0F, context));
    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
  }

  /**
   * Non-themed buttons ignore name changes because their color comes from the flag group.
   */
  @Override public void onNameChanged(String name) {
    if (themeColored) {
      setTextColor(ThemeManager.getInstance().getNamePrimaryColor());
    }
  }

  /**
   * Themed buttons ignore night changes because their color comes from the name group.
   */
  @Override public void onNightChanged(boolean isNight) {
    if (!themeColored) {
      setTextColor(ThemeManager.getInstance().getFlagTertiaryColor());
    }
  }
}
