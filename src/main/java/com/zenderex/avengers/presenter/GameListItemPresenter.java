/*
 * Binds one installed-app row: icon, name and a check box showing appItem.selected. The single
 * click listener is created once and kept across rebinds, so it always acts on whichever appItem
 * was bound last. A click writes the box's new state back into that item, then updates the service
 * and posts the matching event so other screens can follow. bindModel must run before any click,
 * because the listener dereferences appItem.
 */
package com.zenderex.avengers.presenter;

import android.view.View;
import android.widget.CompoundButton;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.res.R;

import de.greenrobot.event.EventBus;

/**
 * One installed app in GameAddActivity. Ticking stores it as a game and posts GAME_BOOST_ADD;
 * unticking removes it and posts GAME_BOOST_REMOVE, as GameBoostPresenter's cross does.
 */
public class GameListItemPresenter extends BasePresenter {

    private MarvelModel.AppItem appItem;

    private View.OnClickListener checkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the state after the click has already toggled the box, so selected matches
            // what the user now sees.
            appItem.selected = ((CompoundButton) v).isChecked();
            if (appItem.selected) {
                BaseApplication.getInstance().getMarvelService().logGameBoost(appItem.packageName);
                EventBus.getDefault().post(new EventBusHelper.EventMessage(
                        EventBusHelper.Type.GAME_BOOST_ADD, appItem.packageName));
            } else {
                BaseApplication.getInstance().getMarvelService().removeGameBoost(appItem.packageName);
                EventBus.getDefault().post(new EventBusHelper.EventMessage(
                        EventBusHelper.Type.GAME_BOOST_REMOVE, appItem.packageName));
            }
        }
    };

    @Override
    protected void bindModel(MarvelModel model) {
        appItem = (MarvelModel.AppItem) model.data;
        helper.find(R.id.app_icon).image(appItem.icon);
        helper.find(R.id.app_name).setText(appItem.appName);
        // setChecked does not fire an OnClickListener, so restoring the state on a rebind never
        // stores, removes or posts anything.
        helper.find(R.id.item_check).setChecked(appItem.selected);
        helper.find(R.id.item_check).setOnClickListener(checkListener);
    }
}
