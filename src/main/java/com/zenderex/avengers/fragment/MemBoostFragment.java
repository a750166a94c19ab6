/*
 * Builds the memory boost page: a floating action button bound to two presenters, and a list of
 * four RAM cards built off the main thread. The cards are the boost action, a summary of total and
 * available memory, a memory-history card and a usage analysis. The history data comes from
 * dataSource, which LoadFragment sets before it calls loadData.
 */
package com.zenderex.avengers.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenderex.common.R;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.BoostButtonPresenter;
import com.zenderex.avengers.presenter.FloatButtonPresenter;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.adapter.ViewBinder;
import com.zenderex.walkr.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MemBoostFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // This layout must contain recycler_view for ListFragment as well as float_action_button.
        return DensityUtil.inflate(parent, R.layout.fragment_clean_action);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View floatActionButton = view.findViewById(R.id.float_action_button);
        MarvelModel model = new MarvelModel(MarvelModel.ModelType.NONE);
        // Both presenters get this fragment through the model passed to update.
        model.data = this;
        new ViewBinder(floatActionButton)
                .bind(new FloatButtonPresenter())
                .bind(new BoostButtonPresenter())
                .update(model);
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

                // The action card carries no values and is always at index 0.
                MarvelModel model = new MarvelModel(MarvelModel.ModelType.RAM_BOOST_ACTION);
                dataList.add(model);

                model = new MarvelModel(MarvelModel.ModelType.RAM_SUMMARY);
                // Total memory is read without a context, while available memory needs the context
                // checked above.
                model.ramInfo.total = MemoryManager.getTotalMemory();
                model.ramInfo.available = MemoryManager.getAvailableMemory(context);
                dataList.add(model);

                // reuses the values of the summary card
                model = new MarvelModel(MarvelModel.ModelType.RAM_AVAILS);
                // Up to the 100 latest memory records are read from dataSource.
                model.memoryHistory = dataSource.getMemoryRecords(100);
                // Index 1 is the summary card added just above, so this card shows the same total
                // and available values.
                model.ramInfo.total = dataList.get(1).ramInfo.total;
                model.ramInfo.available = dataList.get(1).ramInfo.available;
                dataList.add(model);

                model = new MarvelModel(MarvelModel.ModelType.ANALYSIS_RAM_USAGE);
                // The analysis card reads memory and history again rather than reusing the values
                // above, so it reflects the moment of this call.
                model.ramInfo.total = MemoryManager.getTotalMemory();
                model.ramInfo.available = MemoryManager.getAvailableMemory(context);
                model.memoryHistory = dataSource.getMemoryRecords(100);
                dataList.add(model);

                return dataList;
            }

            @Override
            protected void onPostExecute(List<MarvelModel> dataList) {
                // The adapter's list is replaced on the main thread with the four cards, or with
                // an empty list if the fragment was detached.
                adapter.setDataList(dataList);
            }
        });
    }

}
