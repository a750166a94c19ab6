/*
 * Binds a switch for the temperature unit where checked means not Celsius. The switch therefore
 * shows the inverse of TempManager.isCelsius, and a click stores the inverse of the new checked
 * state.
 */
package com.zenderex.avengers.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.zenderex.common.R;
import com.zenderex.avengers.helper.ActivityNavigator;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.model.MarvelModel;

public class MonitorSwitchPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel data) {
        helper.find(R.id.switch_button).setOnClickListener(clickListener);
        helper.find(R.id.switch_button).setChecked(!TempManager.getInstance().isCelsius());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CompoundButton checkable = (CompoundButton) v;
            // If the upgrade screen opens, the switch is forced unchecked and setCelsius is
            // skipped, so TempManager is not changed.
            if (ActivityNavigator.openDanteUpgradeIfLite((Activity) v.getContext())) {
                checkable.setChecked(false);
                return;
            }
            TempManager.getInstance().setCelsius(!checkable.isChecked());
        }
    };
}
