/*
 * Plots the battery temperature history with its highest, average and lowest values in the current
 * temperature unit. bindModel keeps the model and draws the curve. A unit change redraws the curve
 * from the same stored history, so every label is formatted again. unbind stops listening for unit
 * changes.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

public class BatteryTempCurvePresenter extends BasePresenter implements TempManager.TempListener {
    private MarvelModel model;

    private void bindCurve() {
        CurveChartBuilder curve = new CurveChartBuilder(helper);
        curve.setIconRes(R.drawable.setting_icon_unit);
        curve.setTitle(R.string.bat_temp_curve_title);
        // The first axis labels come from the builder's own bounds; when there is enough data they
        // are overwritten below.
        curve.setYMax(FormatHelper.formatTemperature(curve.getCurveMaxValue()));
        curve.setYMin(FormatHelper.formatTemperature(curve.getCurveMinValue()));

        if(model.batteryHistory.size() >= 10) {
            List<Float> values = new ArrayList<>();
            for(int i = model.batteryHistory.size() - 1; i >= 0; i--) {
                values.add((float) model.batteryHistory.get(i).temp);
            }

            curve.setPoints(values);
            curve.setXMax(model.batteryHistory.get(0).time);
            curve.setXMin(model.batteryHistory.get(model.batteryHistory.size() - 1).time);
            // maxValue, avgValue and minValue are read only after setPoints has been given the
            // list, and they replace the bounds-based labels set above.
            curve.setYMax(FormatHelper.formatTemperature(curve.maxValue));
            curve.setAvgText(FormatHelper.formatTemperature(curve.avgValue));
            curve.setYMin(FormatHelper.formatTemperature(curve.minValue));

            helper.find(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            // With fewer than ten entries, all three labels get the same fixed value of -1000 and
            // the empty tip is shown.
            curve.setYMax(FormatHelper.formatTemperature(-1000));
            curve.setAvgText(FormatHelper.formatTemperature(-1000));
            curve.setYMin(FormatHelper.formatTemperature(-1000));

            helper.find(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindModel(MarvelModel model) {
        this.model = model;
        TempManager.getInstance().addListener(this);
        bindCurve();
    }

    @Override
    protected void unbind() {
        TempManager.getInstance().removeListener(this);
    }

    @Override
    public void onCelsiusChanged(boolean celsius) {
        bindCurve();
    }
}
