/*
 * Battery sheet. Once the base class has set the service's data helper, animateIn reads the
 * current battery info and fills four presenter panels: summary, detail, level curve and
 * temperature curve. One BatteryInfo object is shared by all four models, and both curves share
 * one history list.
 */
package com.zenderex.avengers.activity;

import com.zenderex.res.R;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.BatteryInfoPresenter;
import com.zenderex.avengers.presenter.BatteryLevelCurvePresenter;
import com.zenderex.avengers.presenter.BatteryTempCurvePresenter;
import com.zenderex.avengers.presenter.SettingsTogglePresenter;
import com.zenderex.walkr.adapter.ViewBinder;

public class FunctionBatteryActivity extends FunctionBaseActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_swipe_battery;
    }

    @Override
    protected void animateIn() {
        MarvelModel batterySummary = new MarvelModel(MarvelModel.ModelType.BAT_SUMMARY);
        MarvelModel batteryDetail = new MarvelModel(MarvelModel.ModelType.BAT_DETAIL);
        MarvelModel batteryLevel = new MarvelModel(MarvelModel.ModelType.BAT_LEVELS);
        MarvelModel batteryTemp = new MarvelModel(MarvelModel.ModelType.BAT_TEMPS);

        MarvelModel.BatteryInfo info = BatteryManager.readBatteryInfo();
        // When readBatteryInfo returns null, all four models are still bound, just with no info or
        // history attached.
        if (info != null) {
            batterySummary.batteryInfo = info;
            batteryDetail.batteryInfo = info;
            batteryLevel.batteryInfo = info;
            batteryTemp.batteryInfo = info;

            // dataHelper is already assigned here, because the base class calls animateIn only
            // after setting it.
            batteryLevel.batteryHistory = dataHelper.getBatteryRecords(100);
            // The temperature curve reuses the same list object instead of querying the helper a
            // second time.
            batteryTemp.batteryHistory = batteryLevel.batteryHistory;
        }

        //summary
        new ViewBinder(dialogRoot).bind(R.id.bat_summary, new BatteryInfoPresenter()).update(batterySummary);
        //detail
        new ViewBinder(dialogRoot).bind(R.id.bat_detail, new SettingsTogglePresenter()).update(batteryDetail);
        //levels
        new ViewBinder(dialogRoot).bind(R.id.bat_levels, new BatteryLevelCurvePresenter()).update(batteryLevel);
        //temps
        new ViewBinder(dialogRoot).bind(R.id.bat_temps, new BatteryTempCurvePresenter()).update(batteryTemp);
    }
}
