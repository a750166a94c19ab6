package com.zenderex.avengers.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.service.MarvelService;
import com.zenderex.walkr.theme.ThemeManager;
import com.zenderex.walkr.view.BottomDialog;

public abstract class FunctionBaseActivity extends BottomDialog {

    protected StatsDbHelper dataHelper;//the data source

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    /**
     * Set only while this sheet binds the service itself, because the application held none.
     */
    private ServiceConnection connection;

    /**
     * animateIn runs once the service exists. Without it the sheet binds the service and runs
     * animateIn when the binding hands it over; until then dataHelper stays null.
     */
    @Override
    protected void initViews() {
        MarvelService service = BaseApplication.getInstance().getMarvelService();
        if (service != null) {
            dataHelper = service.getDbHelper();
            animateIn();
        } else {
            connection = new MarvelService.Connection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    super.onServiceConnected(name, binder);
                    if (dataHelper == null) {
                        dataHelper = BaseApplication.getInstance().getMarvelService().getDbHelper();
                        animateIn();
                    }
                }
            };
            bindService(new Intent(this, MarvelService.class), connection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            unbindService(connection);
        }
    }

    //called once the service's data helper is available
    protected abstract void animateIn();

    @Override
    protected int getThemeColor() {
        return ThemeManager.getInstance().getFlagSecondaryColor();
    }
}
