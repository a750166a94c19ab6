package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots battery temperature from the battery history and redraws on unit changes, since all labels
 * depend on the unit.
 */
public class BatteryTempCurvePresenter extends BasePresenter implements TempManager.TempListener {
    private MarvelModel model;

    /**
     * Max and min labels come from the builder's own bounds, which this class never sets.
     */
    private void bindCurve() {
        CurveChartBuilder curve = new CurveChartBuilder(wrapper);
        curve.setIcon(R.drawable.setting_icon_unit);
        curve.setTitle(R.string.bat_temp_curve_title);
        curve.setMaxLabel(FormatHelper.formatTemperature(curve.getMaxValue()));
        curve.setMinLabel(FormatHelper.formatTemperature(curve.getMinValue()));

        // Index 0 is the newest sample and gives the end time; the loop reverses into oldest-first
        // chart order.
        if(model.batteryHistory.size() >= 10) {
            List<Float> values = new ArrayList<>();
            for(int i = model.batteryHistory.size() - 1; i >= 0; i--) {
                values.add(model.batteryHistory.get(i).temp);
            }

            curve.setValues(values);
            curve.setEndTime(model.batteryHistory.get(0).time);
            curve.setStartTime(model.batteryHistory.get(model.batteryHistory.size() - 1).time);
            curve.setTopAxisLabel(FormatHelper.formatTemperature(curve.topAxis));
            curve.setMiddleAxisLabel(FormatHelper.formatTemperature(curve.middleAxis));
            curve.setBottomAxisLabel(FormatHelper.formatTemperature(curve.bottomAxis));

            wrapper.find(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            curve.setTopAxisLabel(FormatHelper.formatTemperature((long)-1000));
            curve.setMiddleAxisLabel(FormatHelper.formatTemperature((long)-1000));
            curve.setBottomAxisLabel(FormatHelper.formatTemperature((long)-1000));

            wrapper.find(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refresh(MarvelModel model) {
        this.model = model;
        TempManager.getInstance().addListener(this);
        bindCurve();
    }

    @Override
    public void onCelsiusChanged(boolean celsius) {
        bindCurve();
    }
}
