package com.zenderex.avengers.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.service.MarvelService;

import de.greenrobot.event.EventBus;

/**
 * Registers for events on attach and unregisters in onDetach(). Data loads at most once, as soon as the
 * service and its db helper are available.
 */
public abstract class LoadFragment extends BaseFragment {

    protected StatsDbHelper dataSource;

    boolean dataLoaded = false;

    /**
     * Set only while this page binds the service itself, because the application held none.
     */
    private ServiceConnection connection;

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
     * While the service is missing it binds the service once and returns; the binding's SYNC_ALL
     * retries. It also returns while the db helper is missing. Once dataLoaded is set, later calls
     * do nothing.
     */
    protected void startLoadingIfReady() {
        MarvelService service = BaseApplication.getInstance().getMarvelService();
        if (service == null) {
            if (connection == null) {
                connection = new MarvelService.Connection();
                getContext().bindService(new Intent(getContext(), MarvelService.class), connection, Context.BIND_AUTO_CREATE);
            }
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
        if (connection != null) {
            getContext().unbindService(connection);
            connection = null;
        }

        super.onDetach();
    }

    public void onEventMainThread(EventBusHelper.EventMessage event) {
        // Retries a pending first load. It has no effect after the data has loaded.
        if (event.type == EventBusHelper.Type.SYNC_ALL) {
            startLoadingIfReady();
        }
    }

}
