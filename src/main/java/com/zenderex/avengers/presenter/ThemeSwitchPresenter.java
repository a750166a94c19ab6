/*
 * Binds the night mode switch, whose checked state mirrors ThemeManager.isNight. A click plays a
 * ripple, then stores the new state in PrefsManager and applies it to ThemeManager.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.widget.CompoundButton;

import com.zenderex.common.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.theme.ThemeManager;
import com.zenderex.walkr.view.RippleAnimation;

public class ThemeSwitchPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel data) {
        helper.find(R.id.switch_button).setChecked(ThemeManager.getInstance().isNight());
        helper.find(R.id.switch_button).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RippleAnimation.create(v, BaseApplication.getInstance().getRippleColor())
                    .setDuration(800).start();
            PrefsManager prefsMgr = PrefsManager.getInstance();
            // The switch has already toggled when the click arrives, so isChecked is the requested
            // mode; unlike the other switches, no upgrade check runs here.
            CompoundButton checkable = (CompoundButton) v;
            prefsMgr.setNightMode(checkable.isChecked());
            ThemeManager.getInstance().updateNight(checkable.isChecked());
        }
    };
}
