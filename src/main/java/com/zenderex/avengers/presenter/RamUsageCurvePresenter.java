/*
 * Draws used RAM over time, derived from the model's available-memory history and its total RAM,
 * with the highest, average and lowest values. It is built once in bindModel and registers no
 * listeners, so it changes only when bound again.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

public class RamUsageCurvePresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        CurveChartBuilder curve = new CurveChartBuilder(helper);
        curve.setIconRes(R.drawable.curve_ram_usage);
        curve.setTitle(R.string.ram_avail_curve_history);
        // Total RAM is set as the maximum before the builder's bound is read for the top label.
        curve.setMaxValue(model.ramInfo.total);
        curve.setYMax(FormatHelper.formatSizeOrDash(curve.getCurveMaxValue()));
        curve.setYMin(FormatHelper.formatMegabytes(curve.getCurveMinValue()));

        if(model.memoryHistory.size() >= 10) {
            List<Float> values = new ArrayList<>();
            for(int i = model.memoryHistory.size() - 1; i >= 0; i--) {
                // Used memory is total minus available: with a total of 4000 and 1500 available,
                // the point is 2500.
                values.add((float) model.ramInfo.total - model.memoryHistory.get(i).availMemory);
            }

            curve.setPoints(values);
            curve.setXMax(model.memoryHistory.get(0).time);
            curve.setXMin(model.memoryHistory.get(model.memoryHistory.size() - 1).time);
            curve.setYMax(FormatHelper.formatSizeOrDash(curve.maxValue));
            curve.setAvgText(FormatHelper.formatSizeOrDash(curve.avgValue));
            curve.setYMin(FormatHelper.formatSizeOrDash(curve.minValue));

            helper.find(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            // Below ten entries, -1000 goes to all three labels and the empty tip is shown. This
            // also replaces the bottom label set earlier with formatMegabytes.
            curve.setYMax(FormatHelper.formatSizeOrDash(-1000));
            curve.setAvgText(FormatHelper.formatSizeOrDash(-1000));
            curve.setYMin(FormatHelper.formatSizeOrDash(-1000));

            helper.find(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
    }
}
