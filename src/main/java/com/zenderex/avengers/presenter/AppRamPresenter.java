/*
 * Fills one row of the per-app memory list from the bound AppItem: its icon, its app name, and its
 * size passed through FormatHelper.formatSizeOrDash.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.res.R;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.model.MarvelModel;

/**
 * 内存项目中详细列表中每项的VM
 * 负责显示列表中应用名、图标和占用的内存数量
 */
public class AppRamPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel marvelModel) {

        MarvelModel.AppItem appInfo = ((MarvelModel.AppItem) marvelModel.data);

        helper.find(R.id.app_icon).image(appInfo.icon);
        helper.find(R.id.app_name).setText(appInfo.appName);
        helper.find(R.id.app_ram).setText(FormatHelper.formatSizeOrDash(appInfo.size));
    }
}
