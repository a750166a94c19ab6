/*
 * Shows a bottom-sheet list of the apps returned by AppManager.getPackagesByType, with each app
 * pre-selected when it already has a stored game boost record. initViews first shows a dark header
 * and a loading row. It then starts loadTask. loadTask reads the records and builds one
 * GAME_LIST_ITEM per package on a background thread. On the main thread it replaces the adapter's
 * whole list with the result.
 */
package com.zenderex.avengers.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;

import com.zenderex.resources.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.adapter.CardAdapter;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.theme.ThemeManager;
import com.zenderex.walkr.view.BottomDialog;
import com.zenderex.walkr.view.WalkrRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GameAddActivity extends BottomDialog {

    protected WalkrRecyclerView recyclerView;
    protected CardAdapter adapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_swipe;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        adapter = new CardAdapter();
        recyclerView = dialogRoot.findViewById(R.id.bottom_dialog_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Gives the user a header and loading row at once; both are discarded when loadTask
        // delivers its list.
        final List<MarvelModel> list = new ArrayList<>();
        list.add(new MarvelModel(MarvelModel.ModelType.COMMON_SWIPE_HEADER_DARK));
        list.add(new MarvelModel(MarvelModel.ModelType.COMMON_LOADING));
        adapter.setDataList(list);

        // loadTask is a single field instance, and an AsyncTask can only be executed once, so
        // initViews must not run twice on the same activity.
        AppManager.executeAsyncTask(loadTask);
    }

    @SuppressLint({"StaticFieldLeak", "CI_StaticFieldLeak"})
    final AsyncTask<Void, Void, List<MarvelModel>> loadTask = new AsyncTask<Void, Void, List<MarvelModel>>() {
        @Override
        protected List<MarvelModel> doInBackground(Void... params) {
            final List<MarvelModel> result = new ArrayList<>();
            // The header is added again because onPostExecute replaces the adapter's entire list,
            // loading row included.
            result.add(new MarvelModel(MarvelModel.ModelType.COMMON_SWIPE_HEADER_DARK));

            // Reads at most 1000 stored records; only their package names are used, to decide
            // which listed apps start out selected.
            final List<StatsDbHelper.GameBoostRecord> records = BaseApplication.getInstance()
                    .getMarvelService().getDbHelper()
                    .getGameBoostRecords(1000);

            // Packages already in the game grid
            final List<String> gamePackages = new ArrayList<>();
            for (final StatsDbHelper.GameBoostRecord record : records) {
                gamePackages.add(record.packageName);
            }

            // Installed user apps, ticked when already a game
            final PackageManager pm = getPackageManager();
            for (final PackageInfo info : AppManager.getPackagesByType(GameAddActivity.this, 1)) {
                final MarvelModel.AppItem item = new MarvelModel.AppItem();
                item.icon = info.applicationInfo.loadIcon(pm);
                item.appName = info.applicationInfo.loadLabel(pm).toString();
                item.packageName = info.packageName;
                item.selected = gamePackages.contains(info.packageName);
                MarvelModel model = new MarvelModel(MarvelModel.ModelType.GAME_LIST_ITEM);
                model.data = item;
                result.add(model);
            }

            return result;
        }

        @Override
        protected void onPostExecute(List<MarvelModel> marvelModels) {
            // Runs on the main thread after doInBackground, so the adapter is only touched from
            // the UI thread.
            adapter.setDataList(marvelModels);
        }
    };

    @Override
    protected int getThemeColor() {
        return ThemeManager.getInstance().getFlagSecondaryColor();
    }
}
