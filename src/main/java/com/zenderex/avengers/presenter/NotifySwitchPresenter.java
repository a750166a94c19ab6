/*
 * Binds the notification switch to the stored state from PrefsManager.isNotifyEnabled. Each
 * accepted click stores the new state under KEY_NOTIFY_SWITCH and then starts MarvelService.
 */
package com.zenderex.avengers.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.zenderex.common.R;
import com.zenderex.avengers.helper.ActivityNavigator;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.service.MarvelService;
import com.zenderex.avengers.settings.PrefsManager;

public class NotifySwitchPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel data) {
        helper.find(R.id.switch_button).setChecked(PrefsManager.getInstance().isNotifyEnabled());
        helper.find(R.id.switch_button).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CompoundButton checkable = (CompoundButton) v;
            // The upgrade check uses the presenter view's context, not the clicked view's. When it
            // opens the upgrade screen, the switch is reset and nothing is stored or started.
            if (ActivityNavigator.openDanteUpgradeIfLite((Activity) view.getContext())) {
                checkable.setChecked(false);
                return;
            }
            PrefsManager.getInstance().setBoolean("KEY_NOTIFY_SWITCH", checkable.isChecked());
            // The service is started whether the switch went on or off, always after the
            // preference has been written.
            v.getContext().startService(new Intent(v.getContext(), MarvelService.class));
        }
    };
}
