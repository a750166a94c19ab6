/*
 * Drives the CPU temperature curve screen. bindModel seeds the chart with the model's current
 * temperature, fills the title and labels, and registers with TempManager for unit changes and
 * with the application's CpuManager for new readings. CPU readings add points to the chart and
 * update the current-temperature label. A unit change only reformats the min and max labels.
 * unbind removes both listeners, so the two methods must be called as a pair.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.view.MathCurveView;

import java.util.List;

/**
 * desc: CPU 温度
 */
public class CpuTempPresenter extends BasePresenter implements TempManager.TempListener{

    /** 自定义图表 */
    private MathCurveView curveView;

    /** 标签代理 */
    private CurveChartBuilder curveLabels;

    /** CPU 数据监听 */
    private CpuManager.CpuListener cpuListener = new CpuManager.CpuListener() {
        // Only readings flagged refresh reach the chart and the current label. Other readings are
        // ignored here.
        @Override
        public void onTempChanged(int temp, boolean refresh) {
            if (refresh) {
                // Float.valueOf boxes the int reading for the chart; the label gets the same value
                // passed through FormatHelper so it follows the current unit.
                curveView.addPoint(Float.valueOf(temp));
                curveLabels.setCurText(FormatHelper.formatTemperature(temp));
            }
        }

        @Override
        public void onFreqsChanged(List<Integer> freq) {}
    };

    @Override
    protected void bindModel(MarvelModel data) {

        // 注册
        TempManager.getInstance().addListener(this);

        // 初始化图表
        curveView = (MathCurveView) helper.find(R.id.curve_content).getView();
        // Set before the first point is added, so the seed value below is plotted with this limit
        // already in place.
        curveView.setMaxX(50);
        curveView.addPoint(Float.valueOf(data.cpuInfo.temperature));

        curveLabels = new CurveChartBuilder(helper);
        curveLabels.setIconRes(R.drawable.setting_icon_unit);
        curveLabels.setTitle(R.string.cpu_temp_curve_title);
        // The min and max labels come from curveLabels' own curve bounds, not from the points
        // added, so they do not change as readings arrive.
        curveLabels.setMinText(FormatHelper.formatTemperature(curveLabels.getCurveMinValue()));
        curveLabels.setMaxText(FormatHelper.formatTemperature(curveLabels.getCurveMaxValue()));
        curveLabels.setCurText(FormatHelper.formatTemperature(data.cpuInfo.temperature));

        // Registered last, so onTempChanged finds curveView and curveLabels already set.
        BaseApplication.getInstance().getCpuManager().addListener(cpuListener);
    }

    @Override
    protected void unbind() {
        // Without these removals both managers would keep calling this presenter after its view is
        // gone.
        TempManager.getInstance().removeListener(this);
        BaseApplication.getInstance().getCpuManager().removeListener(cpuListener);
    }

    /**
     * The current label is not redone here; it picks up the new unit at the next refresh reading.
     */
    @Override
    public void onCelsiusChanged(boolean isCelsius) {
        curveLabels.setMinText(FormatHelper.formatTemperature(curveLabels.getCurveMinValue()));
        curveLabels.setMaxText(FormatHelper.formatTemperature(curveLabels.getCurveMaxValue()));
    }
}
