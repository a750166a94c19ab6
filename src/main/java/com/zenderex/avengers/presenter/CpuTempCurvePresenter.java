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
 * Plots CPU temperature history and redraws on unit changes, because every label is formatted in
 * the current temperature unit.
 */
public class CpuTempCurvePresenter extends BasePresenter implements TempManager.TempListener {
    private MarvelModel model;

    /**
     * Rebuilds all labels each time, so a unit switch leaves no label in the old unit.
     */
    private void bindCurve() {
        CurveChartBuilder curve = new CurveChartBuilder(wrapper);
        curve.setIcon(R.drawable.setting_icon_unit);
        curve.setTitle(R.string.cpu_temp_curve_title);
        // Max and min labels come from the builder's own bounds; this class never sets them.
        curve.setMaxLabel(FormatHelper.formatTemperature(curve.getMaxValue()));
        curve.setMinLabel(FormatHelper.formatTemperature(curve.getMinValue()));

        // Index 0 is the newest sample and supplies the end time, so the loop reverses the list
        // into oldest-first chart order.
        if(model.cpuTempHistory.size() >= 10) {
            List<Float> values = new ArrayList<>();
            for(int i = model.cpuTempHistory.size() - 1; i >= 0; i--) {
                values.add(model.cpuTempHistory.get(i).value);
            }

            curve.setValues(values);
            curve.setEndTime(model.cpuTempHistory.get(0).time);
            curve.setStartTime(model.cpuTempHistory.get(model.cpuTempHistory.size() - 1).time);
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
