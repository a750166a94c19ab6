/*
 * Text view whose color is chosen from ThemeManager by two flags: themeColored, read from XML, and
 * a checked state that can change at run time. The color is recomputed on every theme change and
 * on every setChecked call.
 */
package com.zenderex.walkr.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zenderex.res.R;

public class ThemeTextView extends AppCompatTextView implements ThemeManager.ThemeListener {

  private boolean checked;
  private boolean themeColored;

  public ThemeTextView(Context context) {
    this(context, null);
  }

  public ThemeTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ThemeTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    ThemeManager.getInstance().addListener(this);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeTextView);
    themeColored = ta.getBoolean(R.styleable.ThemeTextView_text_by_theme, false);
    checked = ta.getBoolean(R.styleable.ThemeTextView_text_checked, themeColored);
    setTextColor(
        themeColored ? ThemeManager.getInstance().getNamePrimaryColor() : ThemeManager.getInstance()
            .getFlagTertiaryColor());
    String fontAsset = ta.getString(R.styleable.ThemeTextView_custom_font);
    if (fontAsset != null) {
      setTypeface(Typeface.createFromAsset(context.getAssets(), fontAsset));
    }
    ta.recycle();

    // Runs after the attributes are read, so the color set above is replaced by the one that
    // matches checked.
    updateTextColor();
  }

  private void updateTextColor() {
    // Unchecked always uses the tertiary flag color; checked uses the name primary color when
    // themeColored, and the primary flag color otherwise. Example: text_by_theme true with no
    // text_checked gives checked true and the name primary color.
    setTextColor(checked ? themeColored ? ThemeManager.getInstance().getNamePrimaryColor()
        : ThemeManager.getInstance().getFlagPrimaryColor() : ThemeManager.getInstance()
        .getFlagTertiaryColor());
  }

  @Override public void onNameChanged(String name) {
    updateTextColor();
  }

  @Override public void onNightChanged(boolean isNight) {
    updateTextColor();
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
    updateTextColor();
  }
}
