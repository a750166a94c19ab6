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
    protected void bind(MarvelModel marvelModel) {
        // Concatenated without a separator, so any spacing must come from the label string.
        holder.find(R.id.item_content).text(rootView.getContext().getResources().getString(
                R.string.set_marvel_version) + AppManager.getAppVersionName(rootView.getContext
                ()));
    }
}
