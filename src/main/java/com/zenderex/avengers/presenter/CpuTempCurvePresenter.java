/*
 * Plots the CPU temperature history with its highest, average and lowest readings in the current
 * temperature unit. The model is kept in a field so that a unit change can rebuild the whole chart
 * from the same history. bindModel registers for unit changes and unbind removes that
 * registration.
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

public class CpuTempCurvePresenter extends BasePresenter implements TempManager.TempListener {
    private MarvelModel model;

    private void bindCurve() {
        CurveChartBuilder curve = new CurveChartBuilder(helper);
        curve.setIconRes(R.drawable.setting_icon_unit);
        curve.setTitle(R.string.cpu_temp_curve_title);
        // The builder's own bounds fill the axis labels until real data replaces them further
        // down.
        curve.setYMax(FormatHelper.formatTemperature(curve.getCurveMaxValue()));
        curve.setYMin(FormatHelper.formatTemperature(curve.getCurveMinValue()));

        if(model.cpuTempHistory.size() >= 10) {
            List<Float> values = new ArrayList<>();
            // Entries are read from the last index down to 0, so entry 0 is plotted last and
            // supplies the x-axis maximum time; each temp is widened to float.
            for(int i = model.cpuTempHistory.size() - 1; i >= 0; i--) {
                values.add((float) model.cpuTempHistory.get(i).temp);
            }

            curve.setPoints(values);
            curve.setXMax(model.cpuTempHistory.get(0).time);
            curve.setXMin(model.cpuTempHistory.get(model.cpuTempHistory.size() - 1).time);
            // These fields are read after setPoints has received the values. They replace the
            // earlier axis labels and add the average.
            curve.setYMax(FormatHelper.formatTemperature(curve.maxValue));
            curve.setAvgText(FormatHelper.formatTemperature(curve.avgValue));
            curve.setYMin(FormatHelper.formatTemperature(curve.minValue));

            helper.find(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            // With fewer than ten entries, -1000 is formatted for all three labels and the empty
            // tip is shown.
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
