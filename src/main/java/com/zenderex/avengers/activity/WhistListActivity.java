/*
 * Shows a bottom dialog listing installed apps as checkable cards, each checked when its package
 * name is in the stored clean whitelist. initViews attaches a CardAdapter to the recycler in the
 * shared swipe layout and reads the whitelist set once from PrefsManager. It then adds a header
 * card and turns every package that AppManager returns for type 1 into a card. The adapter and
 * recycler are protected fields, so subclasses can reach them.
 */
package com.zenderex.avengers.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;

import com.zenderex.res.R;
import com.zenderex.avengers.adapter.CardAdapter;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.view.BottomDialog;
import com.zenderex.walkr.view.WalkrRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WhistListActivity extends BottomDialog {
    protected CardAdapter adapter;
    protected WalkrRecyclerView recyclerView;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_swipe;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        adapter = new CardAdapter();
        recyclerView = dialogRoot.findViewById(R.id.bottom_dialog_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        List<MarvelModel> cards = new ArrayList<>();
        cards.add(new MarvelModel(MarvelModel.ModelType.COMMON_SWIPE_HEADER));

        // The whitelist is read once before the loop, so each app costs one set lookup rather than
        // one preferences read.
        Set<String> whitelist = PrefsManager.getInstance().getStringSet("KEY_CLEAN_WHITELIST");
        PackageManager pm = getPackageManager();
        for (PackageInfo info : AppManager.getPackagesByType(this, 1)) {
            MarvelModel.AppItem item = new MarvelModel.AppItem();
            item.icon = info.applicationInfo.loadIcon(pm);
            item.appName = info.applicationInfo.loadLabel(pm).toString();
            item.packageName = info.packageName;
            //noinspection ConstantConditions
            item.checked = whitelist.contains(info.packageName);
            MarvelModel model = new MarvelModel(MarvelModel.ModelType.RAM_WHITELIST_ITEM);
            model.data = item;
            cards.add(model);
        }
        adapter.setDataList(cards);
    }
}
