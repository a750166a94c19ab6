/*
 * Shows overall CPU usage as a pie angle, a number and a curve, plus the CPU temperature. Usage is
 * the mean, over CpuManager.coreCount, of each core's frequency as a percent of its maximum. It is
 * computed the same way in bindModel from the model and in onFreqsChanged from live data. The
 * temperature comes from the model at bind, then from CpuManager's refreshing callbacks, and from
 * CpuManager.getTemperature when TempManager reports a unit change. Both listeners added in
 * bindModel are removed in unbind.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.view.MathCircleView;
import com.zenderex.avengers.view.MathCurveView;

import java.util.List;

public class CpuUsagePresenter extends BasePresenter implements TempManager.TempListener {
  private MathCurveView curveView;
  private CpuManager cpuManager;
  private CpuManager.CpuListener cpuUsageListener = new CpuManager.CpuListener() {
    @Override public void onTempChanged(int temp, boolean refresh) {
      // Only fresh, valid readings update the label from this callback.
      if (refresh) helper.find(R.id.cpu_temp).setText(FormatHelper.formatTemperatureNumber(temp));
    }

    @Override public void onFreqsChanged(List<Integer> cores) {
      int percent = 0;

      for (int i = 0; i < CpuManager.coreCount; i++) {
        // Per-core integer percents are summed before averaging, and one core can exceed 100 at
        // this point; e.g. cores at 50 and 100 sum to 150, and dividing by 2 gives 75. coreCount
        // entries are read, so the list must hold at least that many.
        percent += cores.get(i) * 100 / CpuManager.getMaxFreq(i);
      }

      percent = Math.min(percent / CpuManager.coreCount, 100);
      // Maps the percent onto a full circle; e.g. 75 gives 75 * 360 / 100 = 270 degrees.
      int angle = percent * 360 / 100;
      MathCircleView pieView = (MathCircleView) helper.find(R.id.pie_content).getView();
      pieView.setAngle(angle, true);
      helper.find(R.id.pie_percent).setText(String.valueOf(percent));

      // The curve's maximum is 100 (set in bind), so points land on the percentage scale.
      curveView.addPoint((float) percent);
    }
  };

  @Override protected void bindModel(MarvelModel model) {
    TempManager.getInstance().addListener(this);
    cpuManager = BaseApplication.getInstance().getCpuManager();
    int percent = 0;

    for (int i = 0; i < CpuManager.coreCount; i++) {
      percent += model.cpuInfo.frequencies.get(i) * 100 / CpuManager.getMaxFreq(i);
    }

    percent = Math.min(percent / CpuManager.coreCount, 100);
    int angle = percent * 360 / 100;
    MathCircleView pieView = (MathCircleView) helper.find(R.id.pie_content).getView();
    pieView.setAngle(angle, true);
    helper.find(R.id.pie_percent).setText(String.valueOf(percent));

    // -1000 marks a temperature that could not be read
    if (model.cpuInfo.temperature != -1000) {
      helper.find(R.id.cpu_temp).setText(FormatHelper.formatTemperatureNumber(model.cpuInfo.temperature));
      helper.find(R.id.unit).setText(FormatHelper.temperatureUnit());
    } else {
      // Only the number is hidden. Later callbacks that set its text leave it GONE.
      helper.find(R.id.cpu_temp).setVisibility(View.GONE);
    }

    curveView = (MathCurveView) helper.find(R.id.curve_content).getView();
    curveView.setMaxX(50);
    curveView.setMaxValue(100);
    curveView.addPoint((float) percent);

    cpuManager.addListener(cpuUsageListener);
  }

  @Override public void onCelsiusChanged(boolean isCelsius) {
    helper.find(R.id.unit).setText(FormatHelper.temperatureUnit());
    helper.find(R.id.cpu_temp)
        .setText(FormatHelper.formatTemperatureNumber(CpuManager.getTemperature()));
  }

  @Override protected void unbind() {
    TempManager.getInstance().removeListener(this);
    cpuManager.removeListener(cpuUsageListener);
  }
}
