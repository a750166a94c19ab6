package com.zenderex.avengers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.service.MarvelService;

import de.greenrobot.event.EventBus;

/**
 * Registers for events on attach and unregisters in d(). Data loads at most once, as soon as the
 * service and its db helper are available.
 */
public abstract class LoadFragment extends BaseFragment {

    protected StatsDbHelper dataSource;

    boolean dataLoaded = false;

    @Override
    public void onAttach(Context context) {
        EventBus.getDefault().register(this);

        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so the load starts after onViewCreated fully returns, including subclass setup
        // done after super, such as GameBoostFragment's empty view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                startLoadingIfReady();
            }
        });
    }

    protected abstract void loadData();

    /**
     * Returns quietly while the service or db helper is missing; a later SYNC_ALL retries. Once
     * dataLoaded is set, later calls do nothing.
     */
    protected void startLoadingIfReady() {
        MarvelService service = BaseApplication.getInstance().getMarvelService();
        if (service == null) {
            return;
        }
        dataSource = service.getDbHelper();
        if (dataSource == null || dataLoaded) {
            return;
        }

        loadData();
        dataLoaded = true;
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    public void onEventMainThread(EventBusHelper.EventMessage event) {
        // Retries a pending first load. It has no effect after the data has loaded.
        if (event.type == EventBusHelper.Type.SYNC_ALL) {
            startLoadingIfReady();
        }
    }

}
