/*
 * Fills the battery summary card with the level, a remaining or charging time and the temperature,
 * and keeps it current while bound. bindModel draws once from the model, then registers with three
 * sources: battery changes redraw at once from the supplied info, every saver event triggers a
 * fresh reading two seconds later, and temperature-unit changes redraw from a fresh reading. Every
 * path ends in updateBattery, which writes all the labels and the level view. unbind removes the
 * same three listeners that bindModel added.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.BatteryInfo;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.SystemSettings;
import com.zenderex.avengers.view.MathLevelView;

public class BatteryInfoPresenter extends BasePresenter implements TempManager.TempListener {

    private SaverManager.SaverListener saverListener = new SaverManager.SaverListener() {
        // All four saver callbacks come here; the redraw is posted on the card's view 2000 ms
        // later, and it reads the battery anew instead of reusing any stored info.
        private void schedule() {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateBattery(BatteryManager.readBatteryInfo());
                }
            }, 2000);
        }

        @Override
        public void onModeChanged(String id) {
            schedule();
        }

        @Override
        public void onRefresh() {
            schedule();
        }

        @Override
        public void onStop() {
            schedule();
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
            schedule();
        }
    };

    private BatteryManager.BatteryListener batteryListener = new BatteryManager.BatteryListener() {
        // Left empty, so only onBatteryChanged updates the card.
        @Override
        public void onBatteryUpdate(MarvelModel.BatteryInfo info) {

        }

        @Override
        public void onBatteryChanged(MarvelModel.BatteryInfo info) {
            updateBattery(info);
        }
    };

    /**
     * Called from bindModel with the model, on battery changes, and after saver events with fresh
     * readings.
     */
    private void updateBattery(MarvelModel.BatteryInfo info) {
        // The fraction becomes a truncated whole percent: 0.456 becomes 45.6 and then 45. The same
        // value feeds both the level view and the percent label.
        int percent = (int)(info.percent * 100.0f);
        ((MathLevelView) helper.find(R.id.histogram_content).getView())
                .setPercent(percent);
        // Any of the three plugged sources shows BatteryInfo's charge time left under the charge
        // title. Every other value, including unplugged, shows the usage time left instead.
        if(info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC ||
                info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB  ||
                info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            helper.find(R.id.bat_remain)
                    .setText(FormatHelper.formatDuration(BatteryInfo.getChargeTimeLeft()));
            helper.find(R.id.bat_remain_title)
                    .setText(R.string.bat_info_charge);
        } else {
            helper.find(R.id.bat_remain)
                    .setText(FormatHelper.formatDuration(BatteryInfo.getUsageTimeLeft()));
            helper.find(R.id.bat_remain_title)
                    .setText(R.string.bat_info_remain);
        }

        helper.find(R.id.histogram_percent).setText(String.valueOf(percent));
        helper.find(R.id.bat_temp).setText(FormatHelper.formatTemperatureNumber(info.temperature));
        // The unit label is refreshed together with the number, so both follow the current
        // temperature setting.
        helper.find(R.id.unit).setText(FormatHelper.temperatureUnit());
    }

    @Override
    protected void bindModel(MarvelModel model) {
        TempManager.getInstance().addListener(this);
        helper.find(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemSettings.openBatteryInfo(BaseApplication.getInstance().getApplicationContext());
            }
        });

        // The card is drawn from the model before subscribing; all later redraws arrive through
        // the listeners.
        updateBattery(model.batteryInfo);
        BaseApplication.getInstance().getBatteryManager().addListener(batteryListener);
        SaverManager.getInstance().addListener(saverListener);
    }

    @Override
    public void onCelsiusChanged(boolean celsius) {
        updateBattery(BatteryManager.readBatteryInfo());
    }

    @Override
    protected void unbind() {
        TempManager.getInstance().removeListener(this);
        BaseApplication.getInstance().getBatteryManager().removeListener(batteryListener);
        SaverManager.getInstance().removeListener(saverListener);
    }
}
