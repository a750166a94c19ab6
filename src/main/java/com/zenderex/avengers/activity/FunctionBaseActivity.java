package com.zenderex.avengers.activity;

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
     * animateIn runs only when the service exists. Otherwise dataHelper stays null and subclasses
     * never reach code that reads it.
     */
    @Override
    protected void initViews() {
        MarvelService service = BaseApplication.getInstance().getMarvelService();
        if (service != null) {
            dataHelper = service.getDbHelper();
            animateIn();
        }
    }

    //called once the service's data helper is available
    protected abstract void animateIn();

    @Override
    protected int getThemeColor() {
        return ThemeManager.getInstance().getFlagSecondaryColor();
    }
}
