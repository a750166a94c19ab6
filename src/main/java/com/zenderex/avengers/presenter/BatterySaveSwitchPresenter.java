/*
 * Drives the battery-saver switch card. A click either applies the saver options through
 * BatteryInfo and SaverManager or, without write-settings permission, shows a dialog that can open
 * PermissionActivity. updateSaveState is the single redraw path: it sets the save-time text and
 * the on/off title and content from SaverManager. It is called from the click, from battery
 * changes, from the saver callbacks, from onRefresh and from onStop. bindModel adds the battery
 * and saver listeners and unbind removes both, so the two calls must come in pairs.
 */
package com.zenderex.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.activity.PermissionActivity;
import com.zenderex.avengers.helper.BatteryInfo;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.SystemSettings;
import com.zenderex.walkr.theme.ThemeSwitch;
import com.zenderex.walkr.view.WalkrAlertDialog;

public class BatterySaveSwitchPresenter extends BasePresenter
    implements SaverManager.SaverListener {
  private View.OnClickListener switchClickListener = new View.OnClickListener() {
    // Built on the first denied click and reused afterwards, so repeated denied clicks show the
    // same dialog instead of creating new ones.
    private WalkrAlertDialog dialog;

    @Override public void onClick(View v) {
      // Without write-settings permission nothing is applied. The dialog is shown, the switch
      // goes back to the saver's state and the click ends here.
      if (!SystemSettings.canWriteSettings(v.getContext())) {
        if (dialog == null) {
          dialog = new WalkrAlertDialog(view.getContext(), R.layout.dialog_default, false);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setContentText(R.string.bat_setting_permission);
          dialog.setButtonListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              if (v.getId() == R.id.alert_button_positive) {
                Context context = helper.getContext();
                Intent i = new Intent(context, PermissionActivity.class);
                i.putExtra("permission_name", "android.settings.action.MANAGE_WRITE_SETTINGS");
                context.startActivity(i);
              }
              dialog.dismiss();
            }
          });
        }
        dialog.show();
        ((CompoundButton) v).setChecked(SaverManager.getInstance().isEnabled());
        return;
      }
      boolean on = ((CompoundButton) v).isChecked();
      // BatteryInfo's options are changed before SaverManager.setEnabled runs, so anything
      // reacting to the new enabled state sees the options already switched.
      if (on) BatteryInfo.enableSaveOption();
      else BatteryInfo.disableSaveOption();

      SaverManager.getInstance().setEnabled(on);
      // Redraws here directly rather than relying only on SaverManager calling onEnabledChanged.
      updateSaveState();
    }
  };

  private BatteryManager.BatteryListener batteryListener = new BatteryManager.BatteryListener() {
    @Override public void onBatteryChanged(MarvelModel.BatteryInfo batteryInfo) {
      updateSaveState();
    }

    // Periodic battery updates are ignored; only onBatteryChanged redraws the save state.
    @Override public void onBatteryUpdate(MarvelModel.BatteryInfo batteryInfo) {

    }
  };

  /**
   * Takes no arguments and reads everything from BatteryInfo and SaverManager, so any callback can
   * call it without a model.
   */
  private void updateSaveState() {
    helper.find(R.id.save_time)
        .setText(FormatHelper.formatHoursMinutes(BatteryInfo.getSaveTime()));

    if (SaverManager.getInstance().isEnabled()) {
      helper.find(R.id.save_title).setText(R.string.save_mode_on);
      helper.find(R.id.save_content).setText(R.string.save_extend_time_on);
    } else {
      helper.find(R.id.save_title).setText(R.string.save_mode_off);
      helper.find(R.id.save_content).setText(R.string.save_extend_time_off);
    }
  }

  @Override public void onRefresh() {
    updateSaveState();
  }

  @Override protected void bindModel(MarvelModel model) {
    ThemeSwitch switchButton = view.findViewById(R.id.switch_button);
    // A click listener rather than a checked-change listener, so the setChecked calls in this
    // method and in the permission branch don't run the apply path again.
    switchButton.setOnClickListener(switchClickListener);

    boolean on = SaverManager.getInstance().isEnabled();
    switchButton.setChecked(on);

    updateSaveState();

    BaseApplication.getInstance().getBatteryManager().addListener(batteryListener);
    SaverManager.getInstance().addListener(this);
  }

  @Override public void onModeChanged(String mode) {
    updateSaveState();
  }

  @Override public void onEnabledChanged(boolean enabled) {
    updateSaveState();
  }

  @Override public void onStop() {
    updateSaveState();
  }

  @Override protected void unbind() {
    BaseApplication.getInstance().getBatteryManager().removeListener(batteryListener);
    SaverManager.getInstance().removeListener(this);
  }
}
