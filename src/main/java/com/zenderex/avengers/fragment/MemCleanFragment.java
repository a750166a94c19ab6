/*
 * Builds the data for the storage-cleaning screen and wires its floating button. When the view is
 * created it starts a scan on the application's clean manager. It then binds the floating button
 * to two presenters, handing them a model that carries the fragment. loadData builds the rows on a
 * background task: an action row, a storage summary with total and available storage, and five
 * clean-item rows. On the main thread it replaces the adapter's list with them.
 */
package com.zenderex.avengers.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.CleanButtonPresenter;
import com.zenderex.avengers.presenter.FloatButtonPresenter;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.adapter.ViewBinder;
import com.zenderex.walkr.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MemCleanFragment extends ListFragment {
    /**
     * Each of the five items is a ROM_CLEAN_ITEM told apart only by the int in data. The add
     * calls, not the creation order, decide the row order: 2, 1, 6, 5, 3.
     */
    private void addCleanItems(List<MarvelModel> list) {
        MarvelModel packageModel = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        packageModel.data = 1;

        MarvelModel apk = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        apk.data = 2;

        MarvelModel temp = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        temp.data = 3;

        MarvelModel sdcard = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        sdcard.data = 6;

        MarvelModel history = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        history.data = 5;

        list.add(apk);
        list.add(packageModel);
        list.add(sdcard);
        list.add(history);
        list.add(temp);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return DensityUtil.inflate(container, R.layout.fragment_clean_action);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so recreating the view starts another scan.
        BaseApplication.getInstance().getCleanManager().startScan();
        View fab = view.findViewById(R.id.float_action_button);
        MarvelModel floatModel = new MarvelModel(MarvelModel.ModelType.NONE);
        // The fragment itself is the payload, so both presenters bound below receive it through
        // the same update call.
        floatModel.data = this;
        // Both presenters are attached to the one button view and are fed the same model in a
        // single update.
        new ViewBinder(fab).bind(new FloatButtonPresenter())
                .bind(new CleanButtonPresenter()).update(floatModel);
    }

    @Override public void loadData() {
        AppManager.executeAsyncTask(new AsyncTask<Void, Void, List<MarvelModel>>() {
            // Runs off the main thread. When getContext() is null or isAdded() is false the list comes back
            // empty, and onPostExecute still passes it to setItems.
            @Override protected List<MarvelModel> doInBackground(Void... params) {
                List<MarvelModel> dataList = new ArrayList<>();
                if (getContext() != null) {
                    // A fragment detached since the task started gets an empty list rather than
                    // rows built against a missing host.
                    if (!isAdded()) return dataList;
                    dataList.add(new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ACTION));
                    MarvelModel summaryModel = new MarvelModel(MarvelModel.ModelType.ROM_SUMMARY);
                    // Total and available storage are read once, while the rows are built, so the
                    // summary shows the values at load time.
                    summaryModel.ramInfo.total = MemoryManager.getTotalStorage();
                    summaryModel.ramInfo.available = MemoryManager.getAvailableStorage();
                    dataList.add(summaryModel);
                    addCleanItems(dataList);
                }
                return dataList;
            }

            @Override protected void onPostExecute(List<MarvelModel> models) {
                // Runs on the main thread and replaces the adapter's whole list, even when the
                // list is empty.
                adapter.setDataList(models);
            }
        });
    }
}
