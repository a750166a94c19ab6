/*
 * Shows five theme circles and marks the one for the current ThemeManager name. bindModel looks up
 * the circles, gives them one shared listener and highlights the current theme. A click maps the
 * circle's id to a theme name. If that name differs from the current one, the click plays a
 * ripple, stores the theme, updates ThemeManager and moves the highlight.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.common.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.theme.ThemeManager;
import com.zenderex.walkr.view.CircleCheckView;
import com.zenderex.walkr.view.RippleAnimation;

public class ThemePickerPresenter extends BasePresenter {
    /**
     * Assigned in bindModel; highlightTheme dereferences all five, so it must not run before the
     * first bind.
     */
    private CircleCheckView hulkCheck;
    private CircleCheckView starkCheck;
    private CircleCheckView captainCheck;
    private CircleCheckView natalieCheck;
    private CircleCheckView thorCheck;

    private View.OnClickListener themeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts as the hulk theme, so a view id that matches no branch behaves like a hulk
            // click.
            String theme = "MARVEL_THEME_HULK";
            if (v.getId() == R.id.theme_hulk) {
                theme = "MARVEL_THEME_HULK";
            } else if (v.getId() == R.id.theme_stark) {
                theme = "MARVEL_THEME_STARK";
            } else if (v.getId() == R.id.theme_captain) {
                theme = "MARVEL_THEME_CAPTAIN";
            } else if (v.getId() == R.id.theme_natalia) {
                theme = "MARVEL_THEME_NATALIA";
            } else if (v.getId() == R.id.theme_thor) {
                theme = "MARVEL_THEME_THOR";
            }
            // Clicking the theme that is already active does nothing: no animation and no write.
            if (!theme.equals(ThemeManager.getInstance().getName())) {
                RippleAnimation.create(v, BaseApplication.getInstance().getRippleColor())
                        .setDuration(800).start();
                applyTheme(theme);
            }
        }
    };

    private void applyTheme(String theme) {
        // Persists the choice, applies it to the running ThemeManager, then redraws only the
        // circles on this card.
        PrefsManager.getInstance().setTheme(theme);
        ThemeManager.getInstance().updateName(theme);
        highlightTheme(theme);
    }

    /**
     * Clears all five marks, then sets the one matching theme; a name that matches no case leaves
     * all five unmarked.
     */
    private void highlightTheme(String theme) {
        hulkCheck.setCheck(false);
        starkCheck.setCheck(false);
        captainCheck.setCheck(false);
        natalieCheck.setCheck(false);
        thorCheck.setCheck(false);
        switch (theme) {
            case "MARVEL_THEME_HULK":
                hulkCheck.setCheck(true);
                break;
            case "MARVEL_THEME_STARK":
                starkCheck.setCheck(true);
                break;
            case "MARVEL_THEME_CAPTAIN":
                captainCheck.setCheck(true);
                break;
            case "MARVEL_THEME_NATALIA":
                natalieCheck.setCheck(true);
                break;
            case "MARVEL_THEME_THOR":
                thorCheck.setCheck(true);
                break;
        }
    }

    @Override
    protected void bindModel(MarvelModel data) {
        // Reassigned on every bind, so the fields point to the views of the most recent bind.
        hulkCheck = (CircleCheckView) view.findViewById(R.id.theme_hulk);
        starkCheck = (CircleCheckView) view.findViewById(R.id.theme_stark);
        captainCheck = (CircleCheckView) view.findViewById(R.id.theme_captain);
        natalieCheck = (CircleCheckView) view.findViewById(R.id.theme_natalia);
        thorCheck = (CircleCheckView) view.findViewById(R.id.theme_thor);

        hulkCheck.setOnClickListener(themeClickListener);
        starkCheck.setOnClickListener(themeClickListener);
        captainCheck.setOnClickListener(themeClickListener);
        natalieCheck.setOnClickListener(themeClickListener);
        thorCheck.setOnClickListener(themeClickListener);

        highlightTheme(ThemeManager.getInstance().getName());
    }
}
