/*
 * CPU sheet. animateIn reads the minimum and current frequencies, usage and temperature once and
 * copies them into per-panel models. It shows either a single-core curve or a multi-core live view
 * depending on CpuManager.coreCount. It binds the temperature panel only when a temperature was
 * read.
 */
package com.zenderex.avengers.activity;

import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.CpuCurvePresenter;
import com.zenderex.avengers.presenter.CpuFreqLivePresenter;
import com.zenderex.avengers.presenter.CpuTempPresenter;
import com.zenderex.avengers.presenter.CpuUsagePresenter;
import com.zenderex.walkr.adapter.ViewBinder;

public class FunctionCpuActivity extends FunctionBaseActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_swipe_cpu;
    }

    @Override
    protected void animateIn() {
        //cpu summary
        MarvelModel cpuSummary = new MarvelModel(MarvelModel.ModelType.CPU_SUMMARY);
        cpuSummary.cpuInfo.minFreq = CpuManager.getMinFreq();
        // The frequencies array is shared by reference with whichever detail model is built below,
        // not copied.
        cpuSummary.cpuInfo.frequencies = CpuManager.getCurFreqs();
        cpuSummary.cpuInfo.usage = CpuManager.getUsage();
        cpuSummary.cpuInfo.temperature = CpuManager.getTemperature();
        new ViewBinder(dialogRoot).bind(R.id.cpu_summary, new CpuUsagePresenter()).update(cpuSummary);

        //cpu detail
        if (CpuManager.coreCount == 1) {
            MarvelModel cpuDetail = new MarvelModel(MarvelModel.ModelType.CPU_FREQS_SINGLE);
            cpuDetail.cpuInfo.minFreq = cpuSummary.cpuInfo.minFreq;
            cpuDetail.cpuInfo.frequencies = cpuSummary.cpuInfo.frequencies;
            cpuDetail.cpuInfo.usage = cpuSummary.cpuInfo.usage;
            // Only the single-core model gets a maximum frequency; the multi-core model leaves
            // maxFreq unset.
            cpuDetail.cpuInfo.maxFreq = CpuManager.getMaxFreq();
            new ViewBinder(dialogRoot).bind(R.id.cpu_single, new CpuCurvePresenter()).update(cpuDetail);

            // Visibility is switched so that only the panel just bound is shown and the other
            // takes no layout space.
            dialogRoot.findViewById(R.id.cpu_single).setVisibility(View.VISIBLE);
            dialogRoot.findViewById(R.id.cpu_multi).setVisibility(View.GONE);
        } else {
            MarvelModel cpuDetail = new MarvelModel(MarvelModel.ModelType.CPU_FREQS_MULTI);
            cpuDetail.cpuInfo.minFreq = cpuSummary.cpuInfo.minFreq;
            cpuDetail.cpuInfo.frequencies = cpuSummary.cpuInfo.frequencies;
            cpuDetail.cpuInfo.usage = cpuSummary.cpuInfo.usage;
            new ViewBinder(dialogRoot).bind(R.id.cpu_multi, new CpuFreqLivePresenter()).update(cpuDetail);

            dialogRoot.findViewById(R.id.cpu_single).setVisibility(View.GONE);
            dialogRoot.findViewById(R.id.cpu_multi).setVisibility(View.VISIBLE);
        }

        //cpu temps, -1000 means no temperature available
        if (cpuSummary.cpuInfo.temperature != -1000) {
            MarvelModel cpuTemp = new MarvelModel(MarvelModel.ModelType.CPU_TEMPS);
            cpuTemp.cpuInfo.temperature = cpuSummary.cpuInfo.temperature;
            new ViewBinder(dialogRoot).bind(R.id.cpu_temps, new CpuTempPresenter()).update(cpuTemp);
        }
    }
}
