package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Charts total RAM minus each sample's value. For example, a total of 4096 and a sample of 1024
 * plot 3072.
 */
public class RamUsageCurvePresenter extends BasePresenter {
    @Override
    protected void refresh(MarvelModel model) {
        CurveChartBuilder curve = new CurveChartBuilder(wrapper);
        curve.setIcon(R.drawable.curve_ram_usage);
        curve.setTitle(R.string.ram_avail_curve_history);
        // Must be set before the max label is formatted, because that label reads the value back.
        curve.setMaxValue(model.ramInfo.total);
        curve.setMaxLabel(FormatHelper.formatMemory(curve.getMaxValue()));
        curve.setMinLabel(FormatHelper.formatMemoryShort(curve.getMinValue()));

        // Needs at least 10 samples. Index 0 is the newest and gives the end time; the values are
        // reversed into oldest-first order.
        if(model.ramItems.size() >= 10) {
            List<Float> values = new ArrayList<>();
            for(int i = model.ramItems.size() - 1; i >= 0; i--) {
                values.add((float) model.ramInfo.total - model.ramItems.get(i).value);
            }

            curve.setValues(values);
            curve.setEndTime(model.ramItems.get(0).time);
            curve.setStartTime(model.ramItems.get(model.ramItems.size() - 1).time);
            curve.setTopAxisLabel(FormatHelper.formatMemory(curve.topAxis));
            curve.setMiddleAxisLabel(FormatHelper.formatMemory(curve.middleAxis));
            curve.setBottomAxisLabel(FormatHelper.formatMemory(curve.bottomAxis));

            wrapper.find(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            curve.setTopAxisLabel(FormatHelper.formatMemory((long)-1000));
            curve.setMiddleAxisLabel(FormatHelper.formatMemory((long)-1000));
            curve.setBottomAxisLabel(FormatHelper.formatMemory((long)-1000));

            wrapper.find(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
    }
}
