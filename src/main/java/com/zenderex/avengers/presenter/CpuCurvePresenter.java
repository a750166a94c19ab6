/*
 * Shows a scrolling curve of the first core's frequency. bindModel seeds the curve with
 * frequencies.get(0), then sets the chart's icon, title, maximum and y-axis labels, and finally
 * registers with CpuManager. Each onFreqsChanged call adds cores.get(0) as a point and updates the
 * current-frequency text. unbind removes the listener.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.view.MathCurveView;

import java.util.List;

public class CpuCurvePresenter extends BasePresenter {
  private MathCurveView curveView;
  private CurveChartBuilder curveHelper;
  private CpuManager.CpuListener cpuCurveListener = new CpuManager.CpuListener() {
    @Override public void onTempChanged(int temp, boolean refresh) {
    }

    @Override public void onFreqsChanged(List<Integer> cores) {
      // Only index 0 is read, so null or empty lists are skipped.
      if (cores == null || cores.isEmpty()) return;

      curveView.addPoint((float) cores.get(0));
      curveHelper.setCurText(FormatHelper.formatFrequency(cores.get(0)));
    }
  };

  @Override protected void bindModel(MarvelModel model) {
    curveView = (MathCurveView) helper.find(R.id.curve_content).getView();
    curveView.setMaxX(50);
    // Unlike the listener, bind reads frequencies.get(0) with no empty check, so the model must
    // hold at least one frequency.
    curveView.addPoint((float) model.cpuInfo.frequencies.get(0));

    curveHelper = new CurveChartBuilder(helper);
    curveHelper.setIconRes(R.drawable.curve_cpu_freq);
    curveHelper.setTitle(R.string.cpu_freq_curve_title);
    // The maximum is set before the builder's curve min and max are read to build the y-axis
    // labels below.
    curveHelper.setMaxValue(model.cpuInfo.maxFreq);
    curveHelper.setYMin(FormatHelper.formatFrequency(curveHelper.getCurveMinValue()));
    curveHelper.setYMax(FormatHelper.formatFrequency(curveHelper.getCurveMaxValue()));
    curveHelper.setCurText(FormatHelper.formatFrequency(model.cpuInfo.frequencies.get(0)));

    CpuManager cpuManager = BaseApplication.getInstance().getCpuManager();
    cpuManager.addListener(cpuCurveListener);
  }

  @Override protected void unbind() {
    CpuManager cpuManager = BaseApplication.getInstance().getCpuManager();
    cpuManager.removeListener(cpuCurveListener);
  }
}
