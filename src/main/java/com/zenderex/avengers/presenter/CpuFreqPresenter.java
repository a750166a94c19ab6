/*
 * Fills the CPU frequency card. A CurveChartBuilder sets the title and the shared time axis, then
 * one inflated row per two cores draws each core's history curve against that core's maximum
 * frequency. buildCurveValues turns model.cpuFreqHistory into one core's series, and bindCurve
 * draws it with an average-usage label. Fewer than 10 samples counts as no data: both methods
 * check the same limit, and the card then shows the empty tip and "--%" labels.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.view.MathCurveView;
import com.zenderex.res.R;
import com.zenderex.walkr.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CpuFreqPresenter extends BasePresenter {
    private CurveChartBuilder curveHelper;

    @Override
    protected void bindModel(MarvelModel model) {
        curveHelper = new CurveChartBuilder(helper);
        curveHelper.setIconRes(R.drawable.curve_cpu_freq);
        curveHelper.setTitle(R.string.cpu_freq_curve_title);
        // The X range runs from the last record's time to the first record's, so the axis goes
        // from the earliest sample to the latest.
        if(model.cpuFreqHistory.size() >= 10) {
            curveHelper.setXMin(model.cpuFreqHistory.get(model.cpuFreqHistory.size() - 1).time);
            curveHelper.setXMax(model.cpuFreqHistory.get(0).time);
            helper.find(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            curveHelper.setXMin(0);
            curveHelper.setXMax(0);
            helper.find(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
        LinearLayout container = (LinearLayout) helper.find(R.id.freq_container).getView();
        // Rows are rebuilt on every bind; without clearing, a rebound card would stack new rows
        // under the old ones.
        container.removeAllViews();

        // Two cores per row: with coreCount 5, i takes 0, 2 and 4, giving three rows, the last of
        // which has only a left curve.
        for(int i = 0; i < CpuManager.coreCount; i += 2) {
            View cardItem = DensityUtil.inflate(view.getContext(), R.layout.card_cpu_freq_item);
            MathCurveView leftCurve = cardItem.findViewById(R.id.curve_left);
            MathCurveView rightCurve = cardItem.findViewById(R.id.curve_right);

            container.addView(cardItem);

            cardItem.findViewById(R.id.cpu_min_left).setVisibility(View.GONE);
            cardItem.findViewById(R.id.cpu_divider_left).setVisibility(View.GONE);

            cardItem.findViewById(R.id.cpu_min_right).setVisibility(View.GONE);
            cardItem.findViewById(R.id.cpu_divider_right).setVisibility(View.GONE);

            bindCurve(leftCurve,
                    buildCurveValues(model, i),
                    i,
                    (TextView) cardItem.findViewById(R.id.cpu_percent_left),
                    (TextView) cardItem.findViewById(R.id.cpu_max_left));

            if(i + 1 < CpuManager.coreCount) {
                bindCurve(rightCurve,
                        buildCurveValues(model, i + 1),
                        i + 1,
                        (TextView) cardItem.findViewById(R.id.cpu_percent_right),
                        (TextView) cardItem.findViewById(R.id.cpu_max_right));
                rightCurve.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the right curve's space in the row, unlike GONE.
                rightCurve.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindCurve(MathCurveView curve, List<Float> data, int core, TextView usageView, TextView freqView) {
        int maxFreq = CpuManager.getMaxFreq(core);
        freqView.setText(FormatHelper.formatFrequency(maxFreq));
        curve.setMaxValue(maxFreq);
        if(data != null) {
            curve.setPoints(data);
            curve.setMaxX(data.size());
            // The average frequency as a share of the maximum, worked out before the string
            // concatenation: an average of 1200 against a maximum of 2000 gives 1200 * 100 / 2000
            // = 60.
            usageView.setText(view.getResources().getString(R.string.avg) + curveHelper.computeAverage(data) * 100 / maxFreq + "%");
        } else {
            usageView.setText(view.getResources().getString(R.string.avg) + "--%");
        }
    }

    // history is stored newest first, the curve is drawn oldest first
    private List<Float> buildCurveValues(MarvelModel model, int core) {
        // Same 10-sample limit as bindModel; returning null here makes bindCurve show "--%" and
        // draw no points.
        if(model.cpuFreqHistory.size() < 10) {
            return null;
        }
        List<Float> data = new ArrayList<>();
        for(int i = model.cpuFreqHistory.size() - 1; i >= 0; -- i) {
            data.add((float) model.cpuFreqHistory.get(i).frequencies.get(core));
        }
        return data;
    }
}
