/*
 * Lists installed apps sorted by memory use. loadData first shows a loading card, then a one-time
 * AsyncTask builds one APP_INO_ITEM card per package with size 0 and starts AppUsageTracker with
 * the package names. The tracker's callback fills in sizes, sorts largest first and pushes a new
 * list to the adapter. appModels is the state shared by the task, the callback and the
 * package-removed receiver. onDetach cancels the task and the tracker and unregisters the receiver
 * registered in onAttach.
 */
package com.zenderex.avengers.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.AppUsageTracker;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MemAppFragment extends ListFragment {

    /**
     * Holds the same model objects as the adapter list, so the callback's size updates change the
     * visible cards in place. It is cleared at the start of each scan.
     */
    private List<MarvelModel> appModels = new ArrayList<>();
    private AppUsageTracker memoryUsageHelper = new AppUsageTracker();

    /**
     * An AsyncTask instance can be executed only once; LoadFragment's dataLoaded flag keeps
     * loadData to one call per fragment instance.
     */
    @SuppressLint({"StaticFieldLeak", "CI_StaticFieldLeak"})
    AsyncTask<Void, Void, List<MarvelModel>> loadTask = new AsyncTask<Void, Void, List<MarvelModel>>() {
        @Override
        protected List<MarvelModel> doInBackground(Void... params) {
            List<MarvelModel> dataList = new ArrayList<>();

            Context context = getContext();
            if (context == null) {
                return dataList;
            }

            if (!isAdded()) {
                return dataList;
            }

            // Package queries use the application context rather than the fragment's own context.
            Context appContext = BaseApplication.getInstance().getApplicationContext();
            List<PackageInfo> packages = AppManager.getPackagesByType(appContext, 1);
            List<String> packageNames = new ArrayList<>();
            PackageManager packageManager = appContext.getPackageManager();
            appModels.clear();

            try {
                for (PackageInfo packageInfo : packages) {
                    MarvelModel.AppItem item = new MarvelModel.AppItem();
                    item.icon = packageInfo.applicationInfo.loadIcon(packageManager);
                    item.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    item.versionName = packageInfo.versionName;
                    item.packageName = packageInfo.packageName;
                    // Every app starts at size 0 until the tracker reports a value for it.
                    item.size = 0L;

                    MarvelModel appModel = new MarvelModel(MarvelModel.ModelType.APP_INO_ITEM);
                    appModel.data = item;
                    dataList.add(appModel);
                    appModels.add(appModel);

                    packageNames.add(packageInfo.packageName);
                }
            } catch (Throwable t) {
                // keep the apps collected so far
            }

            // The tracker is started only after all names are collected, including after a partial
            // scan that ended in the catch.
            memoryUsageHelper.start(packageNames, usageCallback);

            return dataList;
        }

        @Override
        protected void onPostExecute(List<MarvelModel> dataList) {
            adapter.setDataList(dataList);
        }
    };

    private AppUsageTracker.UsageCallback usageCallback = new AppUsageTracker.UsageCallback() {
        @Override
        public void onLoaded(Map<String, Long> usages) {
            // When getActivity() is null, no update is made.
            if (getActivity() == null) {
                return;
            }

            // Apps missing from the usage map keep their current size, which is 0 if never
            // reported.
            for (MarvelModel appModel : appModels) {
                MarvelModel.AppItem appInfo = (MarvelModel.AppItem) appModel.data;
                Long v = usages.get(appInfo.packageName);
                if (v != null) {
                    appInfo.size = v;
                }
            }

            // appModels is sorted in place, then copied into a new list for the adapter.
            Collections.sort(appModels, sizeComparator);
            List<MarvelModel> dataList = new ArrayList<>();
            dataList.addAll(appModels);
            adapter.setDataList(dataList);
        }
    };

    // largest memory usage first
    private Comparator<MarvelModel> sizeComparator = new Comparator<MarvelModel>() {
        @Override
        public int compare(MarvelModel lhs, MarvelModel rhs) {
            MarvelModel.AppItem appInfo1 = (MarvelModel.AppItem) lhs.data;
            MarvelModel.AppItem appInfo2 = (MarvelModel.AppItem) rhs.data;
            // Subtracting lhs from rhs puts larger sizes first: lhs 10 and rhs 30 give diff 20, so
            // the result is 1 and lhs sorts after rhs.
            long diff = appInfo2.size - appInfo1.size;

            return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
        }
    };

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getData();
            // For a package: URI the scheme-specific part is the package name, e.g. "package:a.b"
            // gives "a.b".
            String packageName = uri.getSchemeSpecificPart();

            // The adapter's list is copied and the loop breaks right after the removal, so the
            // list is not iterated any further once it has changed.
            List<MarvelModel> modelList = new ArrayList<>(adapter.getDataList());
            for (MarvelModel model : modelList) {
                if (model.type != MarvelModel.ModelType.APP_INO_ITEM) {
                    continue;
                }
                MarvelModel.AppItem appInfo = (MarvelModel.AppItem) model.data;
                if (!appInfo.packageName.equals(packageName)) {
                    continue;
                }

                modelList.remove(model);
                // Also removed from appModels so a later usage callback does not add the app back.
                appModels.remove(model);
                adapter.setDataList(modelList);
                break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Registered on attach and unregistered in onDetach().
        context.registerReceiver(packageReceiver, filter);
    }

    @Override
    protected void loadData() {
        // The loading card stays visible until the task's onPostExecute replaces it.
        List<MarvelModel> dataList = new ArrayList<>();
        MarvelModel model = new MarvelModel(MarvelModel.ModelType.COMMON_LOADING);
        dataList.add(model);
        adapter.setDataList(dataList);

        AppManager.executeAsyncTask(loadTask);
    }

    @Override
    public void onDetach() {
        // Super unregisters from the EventBus first; then the task and the tracker are stopped and
        // the receiver registered in onAttach is removed.
        super.onDetach();

        loadTask.cancel(true);
        memoryUsageHelper.cancel();
        getContext().unregisterReceiver(packageReceiver);
    }

}
