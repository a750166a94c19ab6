/*
 * Fills the settings row with the localized version label followed directly by the app's version
 * name from AppManager, with no separator added between them.
 */
package com.zenderex.avengers.presenter;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.AppManager;

/**
 * 版本信息项目的VM
 * 显示版本信息和版本号
 */
public class VersionPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel marvelModel) {
        helper.find(R.id.item_content).setText(view.getContext().getResources().getString(
                R.string.set_marvel_version) + AppManager.getAppVersionName(view.getContext
                ()));
    }
}
