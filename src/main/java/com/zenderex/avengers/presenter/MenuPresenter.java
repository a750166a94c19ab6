/*
 * Wires the menu items to navigation. Settings opens SettingActivity, shop and feedback go through
 * ActivityNavigator, and upgrade picks one of two upgrade targets by the app's own package name.
 * The activity is passed to the constructor and used by every click, so the presenter must be
 * built with the activity that hosts the menu.
 */
package com.zenderex.avengers.presenter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.activity.SettingActivity;
import com.zenderex.avengers.helper.ActivityNavigator;
import com.zenderex.avengers.model.MarvelModel;

public class MenuPresenter extends BasePresenter {
  private FragmentActivity activity;
  private View.OnClickListener menuClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      // One listener serves three items, told apart by view id; any other id does nothing.
      int id = v.getId();
      if (id == R.id.menu_shop) {
        ActivityNavigator.openDeveloper(activity);
      } else if (id == R.id.menu_feedback) {
        ActivityNavigator.openRating(activity);
      } else if (id == R.id.menu_setting) {
        activity.startActivity(new Intent(activity, SettingActivity.class));
      }
    }
  };

  private View.OnClickListener upgradeClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      if (v.getId() == R.id.menu_upgrade) {
        String packageName = BaseApplication.getInstance().getPackageName();
        // Exact string match against the running package's name. Any other name, including one
        // with a suffix, takes the second upgrade path.
        if (packageName.equals("com.zenderex.game.booster.lite")) {
          ActivityNavigator.openDanteUpgrade(activity);
        } else {
          ActivityNavigator.openMarvelUpgrade(activity);
        }
      }
    }
  };

  public MenuPresenter(FragmentActivity activity) {
    this.activity = activity;
  }

  @Override protected void bindModel(MarvelModel model) {
    helper.find(R.id.menu_setting).setOnClickListener(menuClickListener);
    helper.find(R.id.menu_shop).setOnClickListener(menuClickListener);
    helper.find(R.id.menu_feedback).setOnClickListener(menuClickListener);
    helper.find(R.id.menu_upgrade).setOnClickListener(upgradeClickListener);
  }
}
