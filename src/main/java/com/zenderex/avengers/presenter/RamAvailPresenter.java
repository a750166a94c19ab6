/*
 * Builds a curve card for available RAM. bindModel sets the icon, the title and y-axis labels
 * running from zero to the total, plots the model's first reading and then subscribes to the
 * memory manager. Each later onMemory call appends a point and refreshes the current-value text,
 * and unbind ends the subscription. curveView and curve are only assigned in bindModel, so
 * onMemory must not arrive before it.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.view.MathCurveView;
import com.zenderex.res.R;

/**
 * Live curve of available RAM on card_common_curve, scaled to the total, one point per memory
 * reading.
 */
public class RamAvailPresenter extends BasePresenter implements MemoryManager.MemoryListener {

    private MathCurveView curveView;
    private CurveChartBuilder curve;

    @Override
    protected void bindModel(MarvelModel model) {
        curve = new CurveChartBuilder(helper);
        curve.setIconRes(R.drawable.curve_ram_usage);
        curve.setTitle(R.string.ram_avail_curve_title);
        curve.setMaxValue(model.ramInfo.total);
        curve.setYMax(FormatHelper.formatSizeOrDash(model.ramInfo.total));
        curve.setYMin(FormatHelper.formatSizeOrDash(0));
        curveView = (MathCurveView) helper.find(R.id.curve_content).getView();
        curveView.setMaxX(50);
        // Plots the model's reading at once, so the card shows a point before the first listener
        // callback.
        onMemory(model.ramInfo.available);
        // Registered only after curveView and curve exist, so a callback never finds them unset.
        BaseApplication.getInstance().getMemoryManager().addListener(this);
    }

    @Override
    public void onMemory(long available) {
        curveView.addPoint((float) available);
        curve.setCurText(FormatHelper.formatSizeOrDash(available));
    }

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getMemoryManager().removeListener(this);
    }
}
