/*
 * Binds one game in the game boost list. A tap starts a background-app kill on an AsyncTask and
 * immediately opens GameBoostActivity with the game's package name and the icon's window position.
 * A long press turns on edit mode in PrefsManager; the remove button posts GAME_BOOST_REMOVE and
 * drops the game through the service. The remove button's visibility comes from the edit-mode
 * preference on bind, then follows GAME_BOOST_EDIT_BEGIN and GAME_BOOST_EDIT_END events.
 */
package com.zenderex.avengers.presenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.activity.GameBoostActivity;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.helper.StatsDbHelper;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.res.R;

import de.greenrobot.event.EventBus;

public class GameBoostPresenter extends BasePresenter {
    /**
     * Set on every bind. All three listeners read it when they fire, so they act on the most
     * recently bound game.
     */
    private StatsDbHelper.GameBoostRecord gameItem;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            killBackgroundApps();

            // This cast succeeds only if the item view's context is a FragmentActivity.
            FragmentActivity activity = (FragmentActivity) v.getContext();
            Intent intent = new Intent(activity, GameBoostActivity.class);
            intent.putExtra("package_name", gameItem.packageName);
            int[] location = new int[2];
            helper.find(R.id.icon).getView().getLocationInWindow(location);
            intent.putExtra("icon_x_pos", location[0]);
            intent.putExtra("icon_y_pos", location[1]);
            activity.startActivity(intent);
        }
    };

    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // remove item
            EventBus.getDefault().post(new EventBusHelper.EventMessage(
                    EventBusHelper.Type.GAME_BOOST_REMOVE, gameItem.packageName));
            BaseApplication.getInstance().getMarvelService().removeGameBoost(gameItem.packageName);
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            PrefsManager.getInstance().setEditMode(true);
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    };

    @Override
    protected void bindModel(MarvelModel model) {
        gameItem = (StatsDbHelper.GameBoostRecord) model.data;
        helper.find(R.id.icon).image(gameItem.icon);
        helper.find(R.id.name).setText(gameItem.appName);
        helper.setOnClickListener(clickListener);
        helper.find(R.id.remove).setVisibility(PrefsManager.getInstance().isEditMode() ? View.VISIBLE : View.GONE);
        helper.find(R.id.remove).setOnClickListener(removeListener);
        helper.setOnLongClickListener(longClickListener);
        // greenrobot EventBus rejects registering the same subscriber twice, so unbind has to run
        // before this item is bound again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void unbind() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers to methods with this name on the main thread, which the visibility changes
     * need.
     */
    public void onEventMainThread(EventBusHelper.EventMessage event) {
        if(event.type == EventBusHelper.Type.GAME_BOOST_EDIT_BEGIN) {
            helper.find(R.id.remove).setVisibility(View.VISIBLE);
        } else if(event.type == EventBusHelper.Type.GAME_BOOST_EDIT_END) {
            helper.find(R.id.remove).setVisibility(View.GONE);
        }
    }

    private void killBackgroundApps() {
        AppManager.executeAsyncTask(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AppManager.killBackgroundApps(helper.getContext());
                return null;
            }
        });
    }
}
