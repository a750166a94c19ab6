/*
 * Builds the CPU analysis screen off the main thread and gives the list to the inherited adapter.
 * loadModels() adds, in order: a frequency-history card chosen by core count; a
 * temperature-history card when the temperature can be read; a usage-access prompt when that
 * access is missing; and one rank card per recorded package temperature whose app is still
 * installed. The temperature read for the second card also decides whether rank cards appear.
 */
package com.zenderex.avengers.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.zenderex.res.R;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;

import java.util.ArrayList;
import java.util.List;

public class CpuAnaFragment extends ListFragment {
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
                Context context = getContext();
                if (context == null) {
                    return models;
                }
                if (!isAdded()) {
                    return models;
                }

                MarvelModel historyModel;
                // One core gets the single-frequency card type; any other count, including zero,
                // gets the multi-core type.
                if (CpuManager.coreCount == 1) {
                    historyModel = new MarvelModel(MarvelModel.ModelType.ANALYSIS_CPU_FREQ_SINGLE);
                }
                else {
                    historyModel = new MarvelModel(MarvelModel.ModelType.ANALYSIS_CPU_FREQ_MULTI);
                }
                historyModel.cpuFreqHistory = dataSource.getCpuFreqRecords(100);
                historyModel.cpuInfo.maxFreq = CpuManager.getMaxFreq();
                historyModel.cpuInfo.minFreq = CpuManager.getMinFreq();
                historyModel.cpuInfo.frequencies = CpuManager.getCurFreqs();
                models.add(historyModel);

                MarvelModel tempHistoryModel = new MarvelModel(MarvelModel.ModelType.ANALYSIS_CPU_TEMP);
                // Read even when the card is not added, because the rank section below checks the
                // same value.
                tempHistoryModel.cpuInfo.temperature = CpuManager.getTemperature();
                // -1000 表示无法读取温度
                if (tempHistoryModel.cpuInfo.temperature != -1000) {
                    tempHistoryModel.cpuTempHistory = dataSource.getCpuTempRecords(100);
                    models.add(tempHistoryModel);
                }

                // Shown on API 22 and up, only when usage stats access is not granted and
                // AppManager reports that the usage access screen is available; data holds the
                // label text and extraData the settings action to launch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && !AppManager.hasUsageStatsAccess(context)
                    && AppManager.hasUsageAccessSettings(context)) {
                    MarvelModel modelPermission = new MarvelModel(MarvelModel.ModelType.COMMON_PERMISSION);
                    modelPermission.data = getString(R.string.cpu_usage_stats);
                    modelPermission.extraData = Settings.ACTION_USAGE_ACCESS_SETTINGS;
                    models.add(modelPermission);
                }

                if (tempHistoryModel.cpuInfo.temperature != -1000) {
                    PackageManager pm = context.getPackageManager();
                    // Up to 100 package averages from the inherited dataSource, kept in the order
                    // returned.
                    List<StatsDbHelper.PackageTempAverage> appTemps = dataSource.getTopPackageTemps(100);
                    for (StatsDbHelper.PackageTempAverage avg : appTemps) {
                        try {
                            // getApplicationInfo throws NameNotFoundException for a package that
                            // is not installed; the catch drops that entry, so uninstalled apps
                            // get no rank card.
                            pm.getApplicationInfo(avg.packageName, PackageManager.GET_META_DATA);
                            MarvelModel appTempModel = new MarvelModel(MarvelModel.ModelType.ANALYSIS_RANK);
                            appTempModel.appTemp = avg;
                            models.add(appTempModel);
                        } catch (Exception ignored) {
                        }
                    }
                }
                return models;
            }

            protected void deliverModels(List<MarvelModel> models) {
                adapter.setDataList(models);
            }
        });
    }
}
