/*
 * Lists installed packages as swipe cards and reorders them once per-package values arrive.
 * animateIn shows a header and a loading card, then appLoadTask builds one card per package off
 * the main thread, starts the tracker with those package names and hands the cards to the adapter.
 * The tracker's callback writes a value into each card and re-sorts. The package receiver drops a
 * card when its package is removed, and onDestroy stops the task and tracker and unregisters the
 * receiver.
 */
package com.zenderex.avengers.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.adapter.CardAdapter;
import com.zenderex.avengers.helper.AppUsageTracker;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.view.WalkrRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class FunctionAppActivity extends FunctionBaseActivity {

    protected CardAdapter adapter;
    protected WalkrRecyclerView recyclerView;
    /**
     * Holds only the app cards, never the header. The load task, the usage callback and the
     * removal receiver all share it, and the adapter receives new lists that wrap these same card
     * objects.
     */
    private List<MarvelModel> models = new ArrayList<>();
    private AppUsageTracker usageTracker = new AppUsageTracker();

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_swipe;
    }

    @Override
    protected void initViews() {
        adapter = new CardAdapter();
        recyclerView = dialogRoot.findViewById(R.id.bottom_dialog_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // The receiver is registered before super.initViews, which may call animateIn right away,
        // and it stays registered until onDestroy. Without the package data scheme the filter
        // would not match package-removal broadcasts.
        registerReceiver(packageReceiver, filter);

        super.initViews();
    }

    @Override
    protected void animateIn() {
        List<MarvelModel> modelList = new ArrayList<>();
        modelList.add(new MarvelModel(MarvelModel.ModelType.COMMON_SWIPE_HEADER_DARK));
        modelList.add(new MarvelModel(MarvelModel.ModelType.COMMON_LOADING));
        adapter.setDataList(modelList);
        AppManager.executeAsyncTask(appLoadTask);
    }

    @SuppressLint({"StaticFieldLeak", "CI_StaticFieldLeak"})
    AsyncTask<Void, Void, List<MarvelModel>> appLoadTask = new AsyncTask<Void, Void, List<MarvelModel>>() {

        @Override
        protected List<MarvelModel> doInBackground(Void... voids) {
            return loadApps(voids);
        }

        protected List<MarvelModel> loadApps(Void... voids) {
            List<MarvelModel> modelList = new ArrayList<>();
            modelList.add(new MarvelModel(MarvelModel.ModelType.COMMON_SWIPE_HEADER_DARK));

            Context context = BaseApplication.getInstance().getApplicationContext();
            List<PackageInfo> packageInfoList = AppManager.getPackagesByType(context, 1);
            List<String> packageList = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            models.clear();
            // Any throwable ends the loop early. Cards built before it are kept, and the tracker
            // still starts with their package names.
            try {
                for (PackageInfo packageInfo : packageInfoList) {
                    MarvelModel.AppItem appItem = new MarvelModel.AppItem();
                    appItem.icon = packageInfo.applicationInfo.loadIcon(pm);
                    appItem.appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                    appItem.versionName = packageInfo.versionName;
                    appItem.packageName = packageInfo.packageName;
                    // Starts at zero and is overwritten by the usage callback, so a package with
                    // no entry keeps zero and sorts after any package with a larger value.
                    appItem.size = 0L;
                    MarvelModel model = new MarvelModel(MarvelModel.ModelType.APP_INO_ITEM_SWIPE);
                    model.data = appItem;
                    modelList.add(model);
                    models.add(model);

                    packageList.add(packageInfo.packageName);
                }
            } catch (Throwable ignored) {
            }

            // The tracker is started from the background thread with the names gathered above, and
            // usageListener receives its results.
            usageTracker.start(packageList, usageListener);
            return modelList;
        }

        @Override
        protected void onPostExecute(List<MarvelModel> models) {
            showApps(models);
        }

        protected void showApps(List<MarvelModel> models) {
            adapter.setDataList(models);
        }
    };

    private AppUsageTracker.UsageCallback usageListener = new AppUsageTracker.UsageCallback() {
        @Override
        public void onLoaded(Map<String, Long> usages) {
            for (MarvelModel model : models) {
                MarvelModel.AppItem appItem = (MarvelModel.AppItem) model.data;
                // Only packages present in the map get a new value; all others keep their current
                // size.
                Long usageTime = usages.get(appItem.packageName);
                if (usageTime != null) {
                    appItem.size = usageTime;
                }
            }
            // Sorts models in place, so later removals by the receiver work on the sorted list. A
            // fresh header is then prepended, because models never holds one.
            Collections.sort(models, usageComparator);

            List<MarvelModel> modelList = new ArrayList<>();
            modelList.add(new MarvelModel(MarvelModel.ModelType.COMMON_SWIPE_HEADER_DARK));
            modelList.addAll(models);
            adapter.setDataList(modelList);
        }
    };

    // Sorts by usage time, most used first
    private Comparator<MarvelModel> usageComparator = new Comparator<MarvelModel>() {
        @Override
        public int compare(MarvelModel m1, MarvelModel m2) {
            MarvelModel.AppItem r1 = (MarvelModel.AppItem) m1.data;
            MarvelModel.AppItem r2 = (MarvelModel.AppItem) m2.data;
            // The long difference is mapped to -1, 0 or 1 instead of being cast to int, which
            // could overflow. With sizes 5 and 9 the difference is 4, so the result is 1 and the
            // card with 9 comes first.
            long diff = r2.size - r1.size;
            return diff > 0 ? 1 : diff < 0 ? -1 : 0;
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes in reverse what initViews and the load task set up: the running task with
        // interruption allowed, then the tracker, then the receiver registration.
        appLoadTask.cancel(true);
        usageTracker.cancel();
        unregisterReceiver(packageReceiver);
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData().getSchemeSpecificPart();
            // Works on a copy of the adapter's list, so the removal below leaves the list the
            // adapter holds unchanged until setDataList replaces it.
            List<MarvelModel> modelList = new ArrayList<>(adapter.getDataList());
            for (MarvelModel model : modelList) {
                // The type check skips the header and loading cards, whose data is not an AppItem.
                if (model.type == MarvelModel.ModelType.APP_INO_ITEM_SWIPE) {
                    MarvelModel.AppItem appItem = (MarvelModel.AppItem) model.data;
                    if (appItem.packageName.equals(packageName)) {
                        modelList.remove(model);
                        models.remove(model);
                        adapter.setDataList(modelList);
                        // Stopping at the first match ends the iteration right after the remove;
                        // continuing the for-each loop would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }
    };
}
