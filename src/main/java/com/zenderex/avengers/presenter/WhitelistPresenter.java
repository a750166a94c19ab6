/*
 * Binds one row of the clean white list. The switch shows the item's checked flag, and a tap
 * copies the new state into the item and into the stored set. setWhitelisted is shared with the
 * app-check rows, so both screens edit the same preference.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.widget.CompoundButton;

import com.zenderex.res.R;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 垃圾清理白名单添加删除的VM
 */
public class WhitelistPresenter extends BasePresenter {

    private MarvelModel.AppItem appInfo;

    @Override
    protected void bindModel(MarvelModel marvelModel) {
        appInfo = (MarvelModel.AppItem) marvelModel.data;

        helper.find(R.id.app_icon).image(appInfo.icon);
        helper.find(R.id.app_name).setText(appInfo.appName);
        helper.find(R.id.app_switch).setChecked(appInfo.checked);
        helper.find(R.id.app_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompoundButton switchView = (CompoundButton) v;
                appInfo.checked = switchView.isChecked();
                setWhitelisted(appInfo.packageName, appInfo.checked);
            }
        });
    }

    /** Adds the package to the stored white list, or takes it out; every kill spares the list. */
    static void setWhitelisted(String packageName, boolean whitelisted) {
        PrefsManager prefsManager = PrefsManager.getInstance();
        Set<String> whiteList = prefsManager.getStringSet("KEY_CLEAN_WHITELIST");
        // Edits a copy and writes the whole copy back, rather than changing the set that was read.
        Set<String> newSet = new HashSet<>(whiteList);

        // Adding a package already present, or removing one that is absent, leaves the set
        // unchanged, though it is still written back.
        if (whitelisted) {
            newSet.add(packageName);
        } else {
            newSet.remove(packageName);
        }

        prefsManager.setStringSet("KEY_CLEAN_WHITELIST", newSet);
    }
}
