/*
 * Builds the current-CPU screen off the main thread. It makes a summary card with the max, min and
 * current frequencies and the temperature, a frequency card typed by core count, and a temperature
 * card when the temperature can be read. The list goes to the inherited adapter only when it is
 * non-empty.
 */
package com.zenderex.avengers.fragment;

import android.os.AsyncTask;

import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

public class CpuCurFragment extends ListFragment {

    @SuppressWarnings("unchecked")
    @Override
    public void loadData() {
        AppManager.executeAsyncTask(new AsyncTask<Void, Void, List<MarvelModel>>(){

            @Override
            protected List<MarvelModel> doInBackground(Void... params) {
                return loadModels(params);
            }

            @Override
            protected void onPostExecute(List<MarvelModel> models) {
                deliverModels(models);
            }

            protected List<MarvelModel> loadModels(Void... params){
                List<MarvelModel> models = new ArrayList<>();
                // A null context or a detached fragment returns an empty list, which deliverModels
                // then ignores.
                if (getContext() == null) {
                    return models;
                }
                if (!isAdded()) {
                    return models;
                }

                // All readings are taken once here; the frequency and temperature cards copy them,
                // so every card shows the same snapshot.
                MarvelModel cpuModel = new MarvelModel(MarvelModel.ModelType.CPU_SUMMARY);
                cpuModel.cpuInfo.maxFreq = CpuManager.getMaxFreq();
                cpuModel.cpuInfo.minFreq = CpuManager.getMinFreq();
                cpuModel.cpuInfo.frequencies = CpuManager.getCurFreqs();
                cpuModel.cpuInfo.temperature = CpuManager.getTemperature();
                models.add(cpuModel);

                MarvelModel freqModel;
                // A core count of 1 selects the single-frequency card; every other count,
                // including 0, selects the multi-core card.
                if (CpuManager.coreCount == 1) {
                    freqModel = new MarvelModel(MarvelModel.ModelType.CPU_FREQS_SINGLE);
                }
                else {
                    freqModel = new MarvelModel(MarvelModel.ModelType.CPU_FREQS_MULTI);
                }
                freqModel.cpuInfo.maxFreq = cpuModel.cpuInfo.maxFreq;
                freqModel.cpuInfo.minFreq = cpuModel.cpuInfo.minFreq;
                // Assigns the same frequencies reference, not a copy, so both cards share one
                // array.
                freqModel.cpuInfo.frequencies = cpuModel.cpuInfo.frequencies;
                models.add(freqModel);

                // -1000 表示无法读取温度
                if (cpuModel.cpuInfo.temperature != -1000) {
                    MarvelModel tempModel = new MarvelModel(MarvelModel.ModelType.CPU_TEMPS);
                    tempModel.cpuInfo.temperature = cpuModel.cpuInfo.temperature;
                    models.add(tempModel);
                }

                return models;
            }

            protected void deliverModels(List<MarvelModel> models) {
                // An empty list from the getContext() or isAdded() checks leaves the adapter's current models in
                // place, unlike the other fragments.
                if (!models.isEmpty()) {
                    adapter.setDataList(models);
                }
            }
        });
    }
}
