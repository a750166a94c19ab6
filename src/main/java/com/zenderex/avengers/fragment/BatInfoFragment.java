/*
 * Builds the battery screen's four cards off the main thread. loadModels() reads the current
 * battery info and recent history in doInBackground, and deliverModels() hands the list to the
 * inherited adapter in onPostExecute. The cards always come in the order summary, detail, levels,
 * temperatures.
 */
package com.zenderex.avengers.fragment;

import android.os.AsyncTask;

import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

public class BatInfoFragment extends ListFragment {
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
                // When getContext() is null or isAdded() is false, an empty list is returned and the adapter gets
                // no models.
                if (getContext() == null) {
                    return models;
                }
                if (!isAdded()) {
                    return models;
                }
                MarvelModel summaryModel = new MarvelModel(MarvelModel.ModelType.BAT_SUMMARY);
                MarvelModel detailModel = new MarvelModel(MarvelModel.ModelType.BAT_DETAIL);
                MarvelModel levelModel = new MarvelModel(MarvelModel.ModelType.BAT_LEVELS);
                MarvelModel tempModel = new MarvelModel(MarvelModel.ModelType.BAT_TEMPS);
                // Read once and shared by all four models, so every card shows the same snapshot.
                MarvelModel.BatteryInfo info = BatteryManager.readBatteryInfo();
                // When no info is available, the four cards are still added, just without
                // batteryInfo or history set here.
                if (info != null) {
                    summaryModel.batteryInfo = info;
                    detailModel.batteryInfo = info;
                    levelModel.batteryInfo = info;
                    tempModel.batteryInfo = info;
                    // Up to 100 records from the inherited dataSource; the temperature card reuses
                    // the same list instead of querying again.
                    levelModel.batteryHistory = dataSource.getBatteryRecords(100);
                    tempModel.batteryHistory = levelModel.batteryHistory;
                }
                models.add(summaryModel);
                models.add(detailModel);
                models.add(levelModel);
                models.add(tempModel);
                return models;
            }

            // Runs on the main thread through onPostExecute and replaces whatever the adapter
            // held.
            protected void deliverModels(List<MarvelModel> models) {
                adapter.setDataList(models);
            }
        });
    }
}
