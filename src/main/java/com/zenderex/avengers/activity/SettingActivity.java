/*
 * Shows the settings screen as a bottom dialog whose recycler lists one card per setting.
 * initViews is called by the BottomDialog base. It looks up the recycler inside dialogRoot,
 * attaches a vertical LinearLayoutManager and a CardAdapter, then builds the whole card list and
 * hands it over in a single setDataList call. Each card is a MarvelModel: its type picks how it is
 * drawn, and data, extraData and extraData2 carry a title string id, a description string id and
 * an icon drawable id. Two cards depend on the running package name.
 */
package com.zenderex.avengers.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.adapter.CardAdapter;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.walkr.view.BottomDialog;
import com.zenderex.walkr.view.WalkrRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BottomDialog {
    @Override
    protected int getLayoutRes() {
        // The whitelist dialog uses this same swipe layout, so both dialogs find their recycler
        // under the id bottom_dialog_content.
        return R.layout.fragment_swipe;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected void initViews() {
        CardAdapter adapter = new CardAdapter();
        WalkrRecyclerView recycler = dialogRoot.findViewById(R.id.bottom_dialog_content);
        // Without a layout manager the recycler lays out no items.
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        List<MarvelModel> cards = new ArrayList<>();
        // The header card goes first, so list position 0 is never a setting row; the setting cards
        // follow in the order they are added here.
        cards.add(new MarvelModel(MarvelModel.ModelType.COMMON_SWIPE_HEADER));

        MarvelModel setTheme = new MarvelModel(MarvelModel.ModelType.SETTING_THEME);
        setTheme.data = R.string.set_theme_title;
        setTheme.extraData = R.string.set_theme_description;
        setTheme.extraData2 = R.drawable.setting_icon_theme;
        cards.add(setTheme);

        MarvelModel setNightMode = new MarvelModel(MarvelModel.ModelType.SETTING_DARK_THEME);
        setNightMode.data = R.string.set_dark_theme_switch;
        setNightMode.extraData = R.string.set_dark_theme_content;
        setNightMode.extraData2 = R.drawable.setting_icon_dark_theme;
        cards.add(setNightMode);

        MarvelModel setNotification = new MarvelModel(MarvelModel.ModelType.SETTING_NOTIFICATION);
        setNotification.data = R.string.set_notification_switch;
        setNotification.extraData = R.string.set_notification_content;
        setNotification.extraData2 = R.drawable.setting_item_notification;
        cards.add(setNotification);

        MarvelModel setFloatingDesktopEnabled = new MarvelModel(MarvelModel.ModelType.SETTING_FLOAT_WINDOW);
        setFloatingDesktopEnabled.data = R.string.set_float_desktop_title;
        setFloatingDesktopEnabled.extraData = R.string.set_float_desktop_content;
        setFloatingDesktopEnabled.extraData2 = R.drawable.setting_icon_float;
        cards.add(setFloatingDesktopEnabled);

        MarvelModel tempAlarm = new MarvelModel(MarvelModel.ModelType.SETTING_TEMP_ALARM);
        tempAlarm.data = R.string.set_warning_title;
        tempAlarm.extraData = R.string.set_warning_content;
        tempAlarm.extraData2 = R.drawable.setting_icon_alarm;
        cards.add(tempAlarm);

        MarvelModel tempUnit = new MarvelModel(MarvelModel.ModelType.SETTING_TEMP_UNIT);
        tempUnit.data = R.string.set_temp_fahrenheit;
        tempUnit.extraData = R.string.set_temp_content;
        tempUnit.extraData2 = R.drawable.setting_icon_unit;
        cards.add(tempUnit);

        // Some entries are only shown for certain app editions
        String packageName = BaseApplication.getInstance().getPackageName();
        // The whitelist card is skipped for the two game-booster package names and shown for every
        // other package.
        if (!packageName.equals("com.zenderex.game.booster.pro")
                && !packageName.equals("com.zenderex.game.booster.lite")) {
            MarvelModel setWhiteList = new MarvelModel(MarvelModel.ModelType.SETTING_WHITE_LIST);
            setWhiteList.data = R.string.set_whitelist_title;
            setWhiteList.extraData = R.string.set_whitelist_content;
            setWhiteList.extraData2 = R.drawable.setting_icon_whitelist;
            cards.add(setWhiteList);
        }

        // The upgrade card is skipped for four package names, and the pro booster is also excluded
        // above. So the pro booster build shows neither optional card, the lite build shows only
        // the upgrade card, and all other builds show both.
        if (!packageName.equals("com.designed4you.monster")
                && !packageName.equals("com.zenderex.thor")
                && !packageName.equals("com.zenderex.hawkeye")
                && !packageName.equals("com.zenderex.game.booster.pro")) {
            MarvelModel upgrade = new MarvelModel(MarvelModel.ModelType.SETTING_UPGRADE);
            upgrade.data = R.string.set_upgrade_title;
            upgrade.extraData = R.string.set_upgrade_content;
            upgrade.extraData2 = R.drawable.setting_item_upgrade;
            cards.add(upgrade);
        }

        MarvelModel rate = new MarvelModel(MarvelModel.ModelType.SETTING_RATE);
        rate.data = R.string.set_rate_us;
        rate.extraData = R.string.set_rate_content;
        rate.extraData2 = R.drawable.setting_item_rate;
        cards.add(rate);

        MarvelModel developer = new MarvelModel(MarvelModel.ModelType.SETTING_DEVELOPER);
        developer.data = R.string.set_more_apps;
        developer.extraData = R.string.set_more_apps_desc;
        developer.extraData2 = R.drawable.setting_item_developer;
        cards.add(developer);

        MarvelModel about = new MarvelModel(MarvelModel.ModelType.SETTING_ABOUT);
        about.data = R.string.set_about_marvel;
        about.extraData = R.string.set_marvel_version;
        about.extraData2 = R.drawable.setting_item_about;
        cards.add(about);

        // The list is handed over only after every card is added, so the adapter receives the
        // finished order: header, six fixed settings, up to two optional cards, then rate,
        // developer and about.
        adapter.setDataList(cards);
    }
}
