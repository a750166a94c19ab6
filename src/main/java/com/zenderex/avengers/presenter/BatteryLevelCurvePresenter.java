/*
 * Draws the battery level history as a curve from 0% to 100%, with the current level as its
 * headline text. bindModel builds the chart once from the model's history and registers a battery
 * listener that later refreshes only the headline. unbind removes that listener.
 */
package com.zenderex.avengers.presenter;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.CurveChartBuilder;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

public class BatteryLevelCurvePresenter extends BasePresenter {

    private BatteryManager.BatteryListener batteryListener = new BatteryManager.BatteryListener() {
        @Override
        public void onBatteryUpdate(MarvelModel.BatteryInfo info) {

        }

        @Override
        public void onBatteryChanged(MarvelModel.BatteryInfo info) {
            // Only the top label changes here; the curve keeps the history drawn in bindModel.
            new CurveChartBuilder(helper).setCurText((int)(info.percent * 100.0f) + "%");
        }
    };
    @Override
    protected void bindModel(MarvelModel model) {
        CurveChartBuilder line = new CurveChartBuilder(helper);
        line.setIconRes(R.drawable.curve_bat_level);
        line.setTitle(R.string.bat_level_curve_title);
        line.setYMax("100%");
        line.setYMin("0%");

        line.setCurText((int)(model.batteryInfo.percent * 100.0f) + "%");
        // With fewer than ten history entries, the empty tip is shown instead of a curve, and no
        // points or x bounds are set.
        if(model.batteryHistory.size() >= 10) {
            List<Float> values = new ArrayList<>();
            // Walks from the last stored entry down to entry 0, so entry 0 is plotted last and its
            // time becomes the x-axis maximum. Each level is scaled by the current reading's
            // scale: level 45 with scale 100 gives 45.0.
            for(int i = model.batteryHistory.size() - 1; i >= 0 ; i--) {
                values.add(model.batteryHistory.get(i).level * 100.0f / model.batteryInfo.scale);
            }
            line.setPoints(values);
            line.setXMax(model.batteryHistory.get(0).time);
            line.setXMin(model.batteryHistory.get(model.batteryHistory.size() - 1).time);

            helper.find(R.id.empty_tip).setVisibility(View.GONE);
        } else {
            helper.find(R.id.empty_tip).setVisibility(View.VISIBLE);
        }
        BaseApplication.getInstance().getBatteryManager().addListener(batteryListener);
    }

    @Override
    protected void unbind() {
        BaseApplication.getInstance().getBatteryManager().removeListener(batteryListener);
    }
}
