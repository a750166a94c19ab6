package com.zenderex.avengers.presenter;

import android.widget.CompoundButton;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;

/**
 * 应用项目勾选框的VM
 */
public class AppCheckPresenter extends BasePresenter {

    private MarvelModel.AppItem appInfo;

    @Override
    protected void bindModel(MarvelModel marvelModel) {

        appInfo = (MarvelModel.AppItem) marvelModel.data;

        helper.find(R.id.app_icon).image(appInfo.icon);
        helper.find(R.id.app_name).setText(appInfo.appName);
        // The checkbox is inverted: checked means the app is not whitelisted.
        helper.find(R.id.item_check).setChecked(!appInfo.checked);
        helper.find(R.id.item_check).getCompoundButton().setOnCheckedChangeListener(new CompoundButton.
                OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the appInfo field at callback time, so it writes to whichever item is
                // currently bound. The rows mirror the white list, so an unticked app joins it and
                // the boost spares it.
                appInfo.checked = !isChecked;
                WhitelistPresenter.setWhitelisted(appInfo.packageName, appInfo.checked);
            }
        });
    }
}
