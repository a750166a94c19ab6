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
        CurveChartBuilder builder = new CurveChartBuilder(viewWrapper);
        builder.setChartDrawable(R.drawable.curve_cpu_freq);
        builder.setTitle(R.string.cpu_freq_curve_title);
        builder.setCurrentValue(data.cpuInfo.currentValue);

        builder.setMinLabel(FormatHelper.formatFloat(builder.getMinValue()));
        builder.setMaxLabel(FormatHelper.formatFloat(builder.getMaxValue()));
        // With fewer than 10 history entries only the empty tip is shown, and the chart gets no
        // values or times.
        if (data.cpuFreqHistory.size() >= 10) {
            List<Float> values = new ArrayList<>();
            // Walks the list from last to first, taking the first value of each entry. Entries
            // with no values are skipped, so the sample count can be smaller than the history
            // size.
            for (int i = data.cpuFreqHistory.size() - 1; i >= 0; --i) {
                if (data.cpuFreqHistory.get(i).values.size() > 0) {
                    values.add((float) data.cpuFreqHistory.get(i).values.get(0));
                }
            }
            builder.setValues(values);
            // Start time comes from index 0 and end time from the last index, whatever order the
            // values were added in.
            builder.setStartTime(data.cpuFreqHistory.get(0).time);
            builder.setEndTime(data.cpuFreqHistory.get(data.cpuFreqHistory.size() - 1).time);
            // Read only after setValues has received the samples.
            builder.setAvgValueText(FormatHelper.formatFloat(builder.avgValue));
            builder.setMinValueText(FormatHelper.formatFloat(builder.minValue));
            builder.setMaxValueText(FormatHelper.formatFloat(builder.maxValue));
            viewWrapper.findView(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            viewWrapper.findView(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
    }
}
