/*
 * Shows a live curve, a percentage and current/max frequency text for every core, two cores per
 * inflated row. bindModel empties the container and the four view lists, then inflates one
 * card_cpu_freq_item per pair of cores. It fills each half from the model, appends that half's
 * views to the lists in core order and then registers with CpuManager. onFreqsChanged walks the
 * incoming core list and updates the views at the same index, so list position i must stay core i.
 * unbind removes the listener.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.view.MathCurveView;
import com.zenderex.walkr.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class CpuFreqLivePresenter extends BasePresenter {
  private CpuManager cpuManager;
  /**
   * Four parallel lists indexed by core number. Bind adds to all four for each core shown and
   * clears them together, so they keep the same size.
   */
  private List<MathCurveView> curveViews = new ArrayList<>();
  private List<TextView> percentViews = new ArrayList<>();
  private List<TextView> minViews = new ArrayList<>();
  private List<TextView> maxViews = new ArrayList<>();
  private CpuManager.CpuListener cpuFreqListener = new CpuManager.CpuListener() {
    @Override public void onTempChanged(int temp, boolean refresh) {
    }

    @Override public void onFreqsChanged(List<Integer> cores) {
      for (int i = 0; i < cores.size(); i++) {
        // Entries past the cores that were bound are skipped, for example when an update carries
        // more cores than the model had.
        if (i < curveViews.size()) {
          int maxFreq = CpuManager.getMaxFreq(i);
          // Integer percent of the core's maximum, capped at 100; e.g. 1200 of 1800 gives 120000 /
          // 1800 = 66.
          int percent = Math.min((cores.get(i) * 100 / maxFreq), 100);

          // The maximum is read again from CpuManager on each update, and both the curve scale and
          // the max label are refreshed from it.
          curveViews.get(i).setMaxValue(maxFreq);
          curveViews.get(i).addPoint((float) cores.get(i));
          percentViews.get(i).setText(String.valueOf(percent) + "%");
          minViews.get(i).setText(FormatHelper.formatFrequency(cores.get(i)));
          maxViews.get(i).setText(FormatHelper.formatFrequency(CpuManager.getMaxFreq(i)));
        }
      }
    }
  };

  @Override protected void bindModel(MarvelModel model) {
    cpuManager = BaseApplication.getInstance().getCpuManager();

    LinearLayout freqContainer = (LinearLayout) helper.find(R.id.freq_container).getView();
    // The container and lists are reset together, so a rebind neither doubles the rows nor leaves
    // stale entries that would shift the core indexes.
    freqContainer.removeAllViews();
    curveViews.clear();
    percentViews.clear();
    minViews.clear();
    maxViews.clear();
    // each item shows two cores, left and right
    for (int i = 0; i < model.cpuInfo.frequencies.size(); i += 2) {
      View curveContainer = DensityUtil.inflate(view.getContext(), R.layout.card_cpu_freq_item);
      MathCurveView curveView1 = curveContainer.findViewById(R.id.curve_left);
      MathCurveView curveView2 = curveContainer.findViewById(R.id.curve_right);

      freqContainer.addView(curveContainer);

      int maxFreq1 = CpuManager.getMaxFreq(i);
      int freq1 = model.cpuInfo.frequencies.get(i);
      int percent1 = Math.min((freq1 * 100 / maxFreq1), 100);
      curveView1.addPoint((float) freq1);
      curveView1.setMaxValue(maxFreq1);
      curveView1.setMaxX(50);
      curveViews.add(curveView1);
      TextView percent1View = curveContainer.findViewById(R.id.cpu_percent_left);
      percent1View.setText(String.valueOf(percent1) + "%");
      percentViews.add(percent1View);
      TextView min1View = curveContainer.findViewById(R.id.cpu_min_left);
      TextView max1View = curveContainer.findViewById(R.id.cpu_max_left);
      min1View.setText(FormatHelper.formatFrequency(freq1));
      max1View.setText(FormatHelper.formatFrequency(maxFreq1));
      minViews.add(min1View);
      maxViews.add(max1View);

      // With an odd core count the last row has no partner; e.g. 3 cores give rows for cores 0–1
      // and core 2.
      int nextIndex = i + 1;

      if (nextIndex < model.cpuInfo.frequencies.size()) {
        int maxFreq2 = CpuManager.getMaxFreq(nextIndex);
        int freq2 = model.cpuInfo.frequencies.get(nextIndex);
        int percent2 = Math.min((freq2 * 100 / maxFreq2), 100);
        curveView2.addPoint((float) freq2);
        curveView2.setMaxValue(maxFreq2);
        curveView2.setMaxX(50);
        curveViews.add(curveView2);

        TextView percent2View = curveContainer.findViewById(R.id.cpu_percent_right);
        percent2View.setText(String.valueOf(percent2) + "%");
        percentViews.add(percent2View);
        TextView min2View = curveContainer.findViewById(R.id.cpu_min_right);
        TextView max2View = curveContainer.findViewById(R.id.cpu_max_right);
        min2View.setText(FormatHelper.formatFrequency(freq2));
        max2View.setText(FormatHelper.formatFrequency(maxFreq2));
        minViews.add(min2View);
        maxViews.add(max2View);
      } else {
        // Only the right curve is hidden. INVISIBLE keeps the space it takes in the row.
        curveView2.setVisibility(View.INVISIBLE);
      }
    }

    // Only the icon and title are set on the chart; the summary area is then hidden.
    CurveChartBuilder curveHelper = new CurveChartBuilder(helper);
    curveHelper.setIconRes(R.drawable.curve_cpu_freq);
    curveHelper.setTitle(R.string.cpu_freq_curve_title);

    helper.find(R.id.summary_container).setVisibility(View.GONE);

    cpuManager.addListener(cpuFreqListener);
  }

  @Override protected void unbind() {
    cpuManager.removeListener(cpuFreqListener);
  }
}
