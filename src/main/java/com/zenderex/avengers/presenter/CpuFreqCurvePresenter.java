/*
 * Fills a CPU frequency curve card. The icon, title, current frequency and Y-axis labels are
 * always set. Once the history holds at least ten records, the card also gets the plotted curve,
 * its time range and average, minimum and maximum labels. With fewer records the empty tip is
 * shown instead of the curve.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.common.R;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

public class CpuFreqCurvePresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel data) {
        CurveChartBuilder builder = new CurveChartBuilder(helper);
        builder.setIconRes(R.drawable.curve_cpu_freq);
        builder.setTitle(R.string.cpu_freq_curve_title);
        builder.setCurText(FormatHelper.formatFrequency(data.cpuInfo.curFreq));

        // The Y labels come from the builder's own curve bounds, read before any points are given
        // to it.
        builder.setYMin(FormatHelper.formatFrequency(builder.getCurveMinValue()));
        builder.setYMax(FormatHelper.formatFrequency(builder.getCurveMaxValue()));
        // Ten records is the threshold: with 9 the builder gets no points and the empty tip is
        // shown.
        if (data.cpuFreqHistory.size() >= 10) {
            List<Float> values = new ArrayList<>();
            // Walks from the last record to index 0, so points run from the start of the range to
            // its end. Records with an empty frequency list are skipped, so the point count can be
            // lower than the record count.
            for (int i = data.cpuFreqHistory.size() - 1; i >= 0; --i) {
                if (data.cpuFreqHistory.get(i).frequencies.size() > 0) {
                    // Only the first frequency of each record is plotted, cast to float.
                    values.add((float) data.cpuFreqHistory.get(i).frequencies.get(0));
                }
            }
            builder.setPoints(values);
            // History is newest first: the last record is the start, index 0 the end.
            builder.setXMin(data.cpuFreqHistory.get(data.cpuFreqHistory.size() - 1).time);
            builder.setXMax(data.cpuFreqHistory.get(0).time);
            // Read only after setPoints has received the samples.
            builder.setAvgText(FormatHelper.formatFrequency(builder.avgValue));
            builder.setMinText(FormatHelper.formatFrequency(builder.minValue));
            builder.setMaxText(FormatHelper.formatFrequency(builder.maxValue));
            helper.find(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            helper.find(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
    }
}
