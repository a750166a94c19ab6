/*
 * Builds the battery-saver screen off the main thread: a summary card followed by four mode cards
 * (classic, long life, sleep and custom), handed to the inherited adapter once loaded. Each mode
 * card carries its title string id in data, its description string id in extraData, its drawable
 * id in extraData2 and a mode key in batteryInfo.saverMode. No data source is read, so the list
 * depends only on the fragment being attached.
 */
package com.zenderex.avengers.fragment;

import android.os.AsyncTask;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

public class BatSaveFragment extends ListFragment {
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
                // A null context or a detached fragment yields an empty list, which still replaces
                // the adapter's data.
                if (getContext() == null) {
                    return models;
                }
                if (!isAdded()) {
                    return models;
                }
                MarvelModel summaryModel = new MarvelModel(MarvelModel.ModelType.BAT_SAVE_SUMMARY);

                // batteryInfo is written without a null check, so this relies on the MarvelModel
                // constructor giving every model one.
                MarvelModel classicModel = new MarvelModel(MarvelModel.ModelType.BAT_SAVE_CLASSIC);
                classicModel.data = R.string.save_mode_classic;
                classicModel.extraData = R.string.save_mode_classic_content;
                classicModel.extraData2 = R.drawable.bat_save_classic;
                classicModel.batteryInfo.saverMode = "SAVER_MODE_CLASSIC";

                MarvelModel longlifeModel = new MarvelModel(MarvelModel.ModelType.BAT_SAVE_LONG_LIFE);
                longlifeModel.data = R.string.save_mode_long_life;
                longlifeModel.extraData = R.string.save_mode_long_life_content;
                longlifeModel.extraData2 = R.drawable.bat_save_long_life;
                longlifeModel.batteryInfo.saverMode = "SAVER_MODE_LONG_LIFE";

                MarvelModel sleepModel = new MarvelModel(MarvelModel.ModelType.BAT_SAVE_SLEEP);
                sleepModel.data = R.string.save_mode_sleep;
                sleepModel.extraData = R.string.save_mode_sleep_content;
                sleepModel.extraData2 = R.drawable.bat_save_sleep;
                sleepModel.batteryInfo.saverMode = "SAVER_MODE_SLEEP";

                MarvelModel customModel = new MarvelModel(MarvelModel.ModelType.BAT_SAVE_CUSTOM);
                customModel.data = R.string.save_mode_custom;
                customModel.extraData = R.string.save_mode_custom_content;
                customModel.extraData2 = R.drawable.bat_save_custom;
                customModel.batteryInfo.saverMode = "SAVER_MODE_CUSTOM";

                // Added in display order, with the summary card first and the modes after it.
                models.add(summaryModel);
                models.add(classicModel);
                models.add(longlifeModel);
                models.add(sleepModel);
                models.add(customModel);
                return models;
            }

            // Runs on the main thread through onPostExecute and replaces the adapter's current
            // list.
            protected void deliverModels(List<MarvelModel> models) {
                adapter.setDataList(models);
            }
        });
    }
}
