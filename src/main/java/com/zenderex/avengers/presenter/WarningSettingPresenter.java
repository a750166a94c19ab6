/*
 * Drives the temperature warning settings card: an on/off switch, CPU and battery thresholds
 * entered through a number dialog, and a 5, 10 or 15 minute duration. bindModel registers the
 * presenter as a TempManager listener, inflates the options into extra_container and fills every
 * control from TempWarningManager. unbind removes that listener, so the two calls pair up. One
 * click listener writes each change to PrefsManager under its own key, and a change of temperature
 * unit redraws both thresholds.
 */
package com.zenderex.avengers.presenter;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zenderex.common.R;
import com.zenderex.avengers.helper.ActivityNavigator;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.manager.TempManager.TempListener;
import com.zenderex.avengers.manager.TempWarningManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.view.WalkrInputDialog;

public class WarningSettingPresenter extends BasePresenter implements TempListener {

    @Override
    protected void bindModel(MarvelModel data) {
        // Added on every bind and removed again in unbind.
        TempManager.getInstance().addListener(this);

        // Init alarm switch
        ViewGroup extraContainer = view.findViewById(R.id.extra_container);
        // Cleared before inflating so that binding the same view again does not stack a second
        // copy of the alarm layout.
        extraContainer.removeAllViews();
        extraContainer.addView(DensityUtil.inflate(extraContainer, R.layout.setting_item_alarm));

        boolean warningEnabled = TempWarningManager.isWarningEnabled();
        helper.find(R.id.extra_container).setVisibility(warningEnabled ? View.VISIBLE : View.GONE);
        helper.find(R.id.switch_button).setChecked(warningEnabled);
        helper.find(R.id.switch_button).setOnClickListener(clickListener);

        // Init alarm threshold
        helper.find(R.id.threshold_cpu).setText(FormatHelper.formatTemperatureNumber(TempWarningManager.getCpuThreshold()));
        // The same formatting runs again in onCelsiusChanged, so the shown thresholds follow the
        // current unit.
        helper.find(R.id.threshold_bat).setText(FormatHelper.formatTemperatureNumber(TempWarningManager.getBatThreshold()));
        helper.find(R.id.threshold_cpu).setOnClickListener(clickListener);
        helper.find(R.id.threshold_bat).setOnClickListener(clickListener);

        // Init alarm duration
        int duration = TempWarningManager.getWarningDuration();
        // Durations are compared in milliseconds, for example 5 * 60 * 1000 = 300000. A stored
        // value other than the three leaves every radio unchecked.
        helper.find(R.id.radiao_5).setChecked(duration == 5 * 60 * 1000);
        helper.find(R.id.radiao_10).setChecked(duration == 10 * 60 * 1000);
        helper.find(R.id.radiao_15).setChecked(duration == 15 * 60 * 1000);
        helper.find(R.id.radiao_5).setOnClickListener(clickListener);
        helper.find(R.id.radiao_10).setOnClickListener(clickListener);
        helper.find(R.id.radiao_15).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Created on the first threshold click and shared by the CPU and battery fields; each
        // later click only replaces its button listener.
        private WalkrInputDialog inputDialog;

        @Override
        public void onClick(View v) {
            // Assigned only by the three duration branches; every other branch returns first, so
            // the write at the end always has a value.
            int duration;
            PrefsManager prefsMgr = PrefsManager.getInstance();
            if (v.getId() == R.id.switch_button) {
                CompoundButton checkable = (CompoundButton) v;
                // When the upgrade screen opens, the switch is forced unchecked and nothing is
                // stored.
                if (ActivityNavigator.openDanteUpgradeIfLite((Activity) v.getContext())) {
                    checkable.setChecked(false);
                    return;
                }
                boolean checked = checkable.isChecked();
                prefsMgr.setBoolean("KEY_WARNING_SWITCH", checked);
                // The panel follows the checked value directly, and the return skips the duration
                // write below.
                helper.find(R.id.extra_container).setVisibility(checked ? View.VISIBLE : View.GONE);
                return;
            } else if (v.getId() == R.id.radiao_5) {
                duration = 5 * 60 * 1000;
                // The radios are kept exclusive by hand, matching the single radio that bindModel
                // checks from the stored duration.
                helper.find(R.id.radiao_5).setChecked(true);
                helper.find(R.id.radiao_10).setChecked(false);
                helper.find(R.id.radiao_15).setChecked(false);
            } else if (v.getId() == R.id.radiao_10) {
                duration = 10 * 60 * 1000;
                helper.find(R.id.radiao_5).setChecked(false);
                helper.find(R.id.radiao_10).setChecked(true);
                helper.find(R.id.radiao_15).setChecked(false);
            } else if (v.getId() == R.id.radiao_15) {
                duration = 15 * 60 * 1000;
                helper.find(R.id.radiao_5).setChecked(false);
                helper.find(R.id.radiao_10).setChecked(false);
                helper.find(R.id.radiao_15).setChecked(true);
            } else if (v.getId() == R.id.threshold_cpu || v.getId() == R.id.threshold_bat) {
                if (inputDialog == null) {
                    inputDialog = new WalkrInputDialog(view.getContext(), R.layout.dialog_input);
                    inputDialog.setTitle(R.string.set_warning_range_C);
                    // Number-only input, set once when the dialog is first built.
                    inputDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                // Captured so that the dialog's new listener knows which threshold this click was
                // for; because the listener is replaced on each click, the field clicked last is
                // the one written.
                final int viewId = v.getId();
                inputDialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any button other than the negative one counts as confirm.
                        if (v.getId() != R.id.input_button_negative) {
                            int val = 0;
                            try {
                                val = Integer.valueOf(inputDialog.getInput());
                            } catch (NumberFormatException e) {
                                // leaves 0, which the range check rejects
                            }
                            // The accepted range is 30 to 80 inclusive. For example, 30 and 80
                            // pass, while 29 and 81 show the toast and return before dismiss, so
                            // the dialog stays open for another try.
                            if (val < 30 || val > 80) {
                                Toast.makeText(v.getContext(),
                                        R.string.set_warning_range_C, Toast.LENGTH_LONG)
                                        .show();
                                return;
                            } else {
                                if (viewId == R.id.threshold_cpu) {
                                    // The typed number is stored as entered, then shown through
                                    // formatTemperatureNumber.
                                    prefsMgr.setInt("KEY_WARNING_CPU", val);
                                    helper.find(R.id.threshold_cpu)
                                            .setText(FormatHelper.formatTemperatureNumber(val));
                                } else {
                                    prefsMgr.setInt("KEY_WARNING_BAT", val);
                                    helper.find(R.id.threshold_bat)
                                            .setText(FormatHelper.formatTemperatureNumber(val));
                                }
                            }
                        }
                        inputDialog.dismiss();
                    }
                });
                // Cleared before each showing so the last entry does not carry over into the next
                // threshold.
                inputDialog.setInput("");
                inputDialog.show();
                return;
            } else {
                // Ids that match no branch return without writing anything.
                return;
            }
            // Reached only from the three duration radios; the stored value is in milliseconds.
            prefsMgr.setInt("KEY_WARNING_DURATION", duration);
        }
    };

    @Override
    protected void unbind() {
        // Undoes the addListener made in bindModel.
        TempManager.getInstance().removeListener(this);
    }

    @Override
    public void onCelsiusChanged(boolean isCelsius) {
        // Reloads both thresholds from TempWarningManager and formats them again when the unit
        // changes; the isCelsius argument itself is not read.
        helper.find(R.id.threshold_cpu).setText(FormatHelper.formatTemperatureNumber(TempWarningManager.getCpuThreshold()));
        helper.find(R.id.threshold_bat).setText(FormatHelper.formatTemperatureNumber(TempWarningManager.getBatThreshold()));
    }
}
