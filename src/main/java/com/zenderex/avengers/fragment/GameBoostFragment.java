/*
 * Shows the user's games in a two-column grid, one GAME_BOOST card per GameBoostRecord. On the
 * first load on Lollipop or later it scans installed packages for games once and records that it
 * did. Every later load reads up to 1000 stored records instead. Each record is completed with
 * icon and label from PackageManager, and dropped when that lookup fails. Event-bus messages then
 * add or remove single games, and updateEmptyView keeps the empty tip and edit mode in step with
 * the list.
 */
package com.zenderex.avengers.fragment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.common.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.AddGamePresenter;
import com.zenderex.avengers.presenter.FloatButtonPresenter;
import com.zenderex.avengers.presenter.ListDividerPresenter;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.adapter.ViewBinder;
import com.zenderex.walkr.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class GameBoostFragment extends ListFragment {

    /**
     * Found in onViewCreated, so updateEmptyView must not run before the view exists.
     */
    private View emptyView;

    /**
     * Fills icon and appName on the given record in place. Any exception, such as the package no
     * longer being installed, is caught and gives false so the caller skips that record.
     */
    private boolean loadAppInfo(StatsDbHelper.GameBoostRecord gameRecord, Context context) {

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(gameRecord.packageName, PackageManager.GET_META_DATA);
            gameRecord.icon = info.loadIcon(packageManager);
            gameRecord.appName = info.loadLabel(packageManager).toString();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * An empty list also turns edit mode off in PrefsManager, so edit mode can't outlive the last
     * game.
     */
    private void updateEmptyView() {
        if (adapter.getDataList() == null || adapter.getDataList().isEmpty()) {
            PrefsManager.getInstance().setEditMode(false);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // The layout must still contain recycler_view, which ListFragment looks up, besides
        // empty_tip and the two buttons bound below.
        return DensityUtil.inflate(parent, R.layout.fragment_game_boost);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Super runs first because ListFragment creates the adapter and recycler view there; the
        // lines after it then replace the divider header and footer with empty lists and the
        // vertical list with a two-column grid.
        super.onViewCreated(view, savedInstanceState);

        adapter.setFooterList(new ArrayList<MarvelModel>());
        adapter.setHeaderList(new ArrayList<MarvelModel>());

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = view.findViewById(R.id.empty_tip);

        // The model carries this fragment so that the bound presenters can reach it through
        // update.
        MarvelModel model = new MarvelModel(MarvelModel.ModelType.NONE);
        model.data = this;
        new ViewBinder(view)
                .bind(R.id.add_game_button, new AddGamePresenter())
                .bind(R.id.add_game_button, new FloatButtonPresenter())
                .bind(R.id.function_button, new FloatButtonPresenter())
                .bind(new ListDividerPresenter()).update(model);
    }

    @Override
    public void loadData() {
        AppManager.executeAsyncTask(new AsyncTask<Void, Void, List<MarvelModel>>() {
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

                // installed games are scanned only once; afterwards the stored records are used
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                        !PrefsManager.getInstance().getBoolean("KEY_HAVE_SCANED_GAME", false)) {
                    // The flag is set before the scan starts, so the scan is never repeated, even
                    // if it ends early; every later load takes the stored-records branch.
                    PrefsManager.getInstance().setBoolean("KEY_HAVE_SCANED_GAME", true);

                    List<PackageInfo> packages = AppManager.getPackagesByType(context, 1);
                    // Ids start at the current time in milliseconds and go up by one for each game
                    // found, e.g. 5000, 5001, 5002. A game whose info lookup fails still uses up
                    // an id.
                    long index = System.currentTimeMillis();
                    for (PackageInfo packageInfo : packages) {
                        if (!AppManager.isGame(packageInfo.applicationInfo)) {
                            continue;
                        }

                        StatsDbHelper.GameBoostRecord gameRecord = new StatsDbHelper.GameBoostRecord(index++, packageInfo.packageName);
                        if (!loadAppInfo(gameRecord, getContext())) {
                            continue;
                        }

                        MarvelModel model = new MarvelModel(MarvelModel.ModelType.GAME_BOOST);
                        model.data = gameRecord;
                        dataList.add(model);

                        // Each game kept from the scan is reported to the service through
                        // logGameBoost.
                        BaseApplication.getInstance().getMarvelService().logGameBoost(packageInfo.packageName);
                    }
                } else {
                    List<StatsDbHelper.GameBoostRecord> records = dataSource.getGameBoostRecords(1000);
                    for (StatsDbHelper.GameBoostRecord gameRecord : records) {
                        if (!loadAppInfo(gameRecord, getContext())) {
                            continue;
                        }

                        MarvelModel model = new MarvelModel(MarvelModel.ModelType.GAME_BOOST);
                        model.data = gameRecord;
                        dataList.add(model);
                    }
                }

                return dataList;
            }

            @Override
            protected void onPostExecute(List<MarvelModel> dataList) {
                // An empty result leaves the adapter's current list as it is; the empty tip is
                // then set from whatever the adapter already holds.
                if (!dataList.isEmpty()) {
                    adapter.setDataList(dataList);
                }
                updateEmptyView();
            }
        });
    }

    @Override
    public void onEventMainThread(EventBusHelper.EventMessage event) {
        // Super handles SYNC_ALL, which can start the first load.
        super.onEventMainThread(event);

        if (event.type == EventBusHelper.Type.GAME_BOOST_ADD) {
            String packageName = (String) event.data;
            // A newly added game gets the current time as its id and is inserted at position 0, so
            // the newest game comes first.
            StatsDbHelper.GameBoostRecord gameRecord = new StatsDbHelper.GameBoostRecord(System.currentTimeMillis(), packageName);
            if (!loadAppInfo(gameRecord, getContext())) {
                return;
            }

            MarvelModel model = new MarvelModel(MarvelModel.ModelType.GAME_BOOST);
            model.data = gameRecord;

            adapter.insertItem(0, model);
        } else if (event.type == EventBusHelper.Type.GAME_BOOST_REMOVE) {
            String packageName = (String) event.data;
            // Only the first card with a matching package name is removed. The cast holds because
            // this class only puts GAME_BOOST cards holding a GameBoostRecord into the data list.
            for (MarvelModel appInfo : adapter.getDataList()) {
                StatsDbHelper.GameBoostRecord gameRecord1 = (StatsDbHelper.GameBoostRecord) appInfo.data;
                if (TextUtils.equals(gameRecord1.packageName, packageName)) {
                    adapter.removeItem(appInfo);
                    break;
                }
            }
        } else {
            // Other event types return here, so the empty tip is only rechecked after an add or a
            // remove.
            return;
        }

        updateEmptyView();
    }

}
