/*
 * Turns MarvelModel items into the card views of a sectioned RecyclerView list. getItemViewType
 * reports each item's MarvelModel.ModelType ordinal, and createRenderer turns that integer back
 * into a ModelType to pick a layout and the presenters bound to it. Every case inflates its layout
 * into the parent through DensityUtil.inflate and wraps it in a ViewBinder; most then chain one or
 * two presenters with bind. Because the view type is an ordinal, both methods rely on the same
 * ordering of ModelType.values(), and a type with no case here gets no binder at all.
 */
package com.zenderex.avengers.adapter;

import android.view.ViewGroup;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.presenter.MemBoostExcutePresenter;
import com.zenderex.avengers.presenter.AppInfoItemPresenter;
import com.zenderex.avengers.presenter.AppCheckPresenter;
import com.zenderex.avengers.presenter.AppRamPresenter;
import com.zenderex.avengers.presenter.AppInfoPresenter;
import com.zenderex.avengers.presenter.AppSharePresenter;
import com.zenderex.avengers.presenter.BatteryInfoPresenter;
import com.zenderex.avengers.presenter.BatteryLevelCurvePresenter;
import com.zenderex.avengers.presenter.BatterySaveCustomPresenter;
import com.zenderex.avengers.presenter.BatterySaveItemPresenter;
import com.zenderex.avengers.presenter.BatterySaveOptPresenter;
import com.zenderex.avengers.presenter.BatterySaveOptionPresenter;
import com.zenderex.avengers.presenter.BatterySaveSwitchPresenter;
import com.zenderex.avengers.presenter.BatteryTempCurvePresenter;
import com.zenderex.avengers.presenter.BottomDialogPresenter;
import com.zenderex.avengers.presenter.CleanDetailPresenter;
import com.zenderex.avengers.presenter.CleanItemPresenter;
import com.zenderex.avengers.presenter.CleanProgressPresenter;
import com.zenderex.avengers.presenter.CpuCurvePresenter;
import com.zenderex.avengers.presenter.CpuFreqCurvePresenter;
import com.zenderex.avengers.presenter.CpuFreqPresenter;
import com.zenderex.avengers.presenter.CpuFreqLivePresenter;
import com.zenderex.avengers.presenter.CpuTempCurvePresenter;
import com.zenderex.avengers.presenter.CpuTempPresenter;
import com.zenderex.avengers.presenter.CpuUsagePresenter;
import com.zenderex.avengers.presenter.DeviceInfoPresenter;
import com.zenderex.avengers.presenter.FeedbackPresenter;
import com.zenderex.avengers.presenter.FloatingDesktopPresenter;
import com.zenderex.avengers.presenter.GameBoostPresenter;
import com.zenderex.avengers.presenter.GameListItemPresenter;
import com.zenderex.avengers.presenter.InfoItemPresenter;
import com.zenderex.avengers.presenter.MonitorSwitchPresenter;
import com.zenderex.avengers.presenter.NotifySwitchPresenter;
import com.zenderex.avengers.presenter.PermissionCardPresenter;
import com.zenderex.avengers.presenter.ProUpgradePresenter;
import com.zenderex.avengers.presenter.RamAvailPresenter;
import com.zenderex.avengers.presenter.RamBoostActionPresenter;
import com.zenderex.avengers.presenter.RamBoostDonePresenter;
import com.zenderex.avengers.presenter.RamUsageCurvePresenter;
import com.zenderex.avengers.presenter.RamUsagePresenter;
import com.zenderex.avengers.presenter.RomUsagePresenter;
import com.zenderex.avengers.presenter.SettingsTogglePresenter;
import com.zenderex.avengers.presenter.SleepModePresenter;
import com.zenderex.avengers.presenter.ThemePickerPresenter;
import com.zenderex.avengers.presenter.ThemeSwitchPresenter;
import com.zenderex.avengers.presenter.VersionPresenter;
import com.zenderex.avengers.presenter.WarningSettingPresenter;
import com.zenderex.avengers.presenter.WhiteListSettingPresenter;
import com.zenderex.avengers.presenter.WhitelistPresenter;
import com.zenderex.walkr.adapter.ViewBinder;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.view.WalkrRecyclerView;

/**
 * Adapter typed on MarvelModel that declares no fields of its own, so any per-card state lives in
 * the binders and presenters created in createRenderer rather than in the adapter.
 */
public class CardAdapter extends WalkrRecyclerView.SectionedAdapter<MarvelModel> {

    /**
     * Builds a new binder for one view type around the inflated card.
     */
    @Override
    protected ViewBinder createRenderer(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: values()[viewType] maps an ordinal back to its constant. For
        // example, a constant declared first has ordinal 0, and a view type of 0 looks it up again
        // here. A viewType outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException
        // before the switch is reached.
        MarvelModel.ModelType type = MarvelModel.ModelType.values()[viewType];
        // Cases are grouped by name prefix (CPU, RAM, ROM, APP, BAT, BAT_SAVE, ANALYSIS, GAME,
        // SETTING, COMMON). Several layouts are reused across cases, so for those cards the bound
        // presenter, not the layout, is what tells one card type from another.
        switch (type) {
            case CPU_SUMMARY:
                // The presenter is constructed inside this call, so every card inflated for this
                // type gets its own CpuUsagePresenter instance rather than sharing one.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_cpu_summary))
                        .bind(new CpuUsagePresenter());
            case CPU_TEMPS:
                // card_common_curve backs eight cases in this switch: CPU_TEMPS, CPU_FREQS_SINGLE,
                // RAM_AVAILS, BAT_LEVELS, BAT_TEMPS, ANALYSIS_CPU_TEMP, ANALYSIS_CPU_FREQ_SINGLE
                // and ANALYSIS_RAM_USAGE. A change to that layout reaches all eight presenters at
                // once.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_curve))
                        .bind(new CpuTempPresenter());
            case CPU_FREQS_SINGLE:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_curve))
                        .bind(new CpuCurvePresenter());
            // Same container layout as ANALYSIS_CPU_FREQ_MULTI, but with CpuFreqLivePresenter rather
            // than CpuFreqPresenter.
            case CPU_FREQS_MULTI:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_cpu_freq_container))
                        .bind(new CpuFreqLivePresenter());
            case CPU_DEVICE:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_cpu_device))
                        .bind(new DeviceInfoPresenter());

            case RAM_SUMMARY:
                // RAM_SUMMARY and ROM_SUMMARY inflate the same card_mem_useage layout and differ
                // only in the presenter, RamUsagePresenter here and RomUsagePresenter below.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_useage))
                        .bind(new RamUsagePresenter());
            case ROM_SUMMARY:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_useage))
                        .bind(new RomUsagePresenter());
            case RAM_AVAILS:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_curve))
                        .bind(new RamAvailPresenter());
            case RAM_BOOST_ACTION:
                // card_mem_action is also inflated for ROM_CLEAN_ACTION, where it is paired with
                // CleanProgressPresenter. Any change to its views reaches both the boost-action
                // card and the clean-progress card.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_action))
                        .bind(new RamBoostActionPresenter());
            case RAM_BOOST_TASKS:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_boost_tasks))
                        .bind(new AppRamPresenter());
            case RAM_BOOST_TASKS_AFTER_N:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_boost_tasks_after_n))
                        .bind(new AppCheckPresenter());
            case RAM_WHITELIST_ITEM:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_whitelist_item))
                        .bind(new WhitelistPresenter());
            case RAM_BOOST_DONE:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_boost_result))
                        .bind(new RamBoostDonePresenter());
            case RAM_BOOST_NO_NEED:
                // Static card: this case binds no presenter, so nothing here attaches item data to
                // the inflated layout.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_boost_no_need));
            case RAM_BOOST_HEADER:
                // The boost header is the only case that binds MemBoostExcutePresenter, and it
                // uses its own card_mem_boost_header layout.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_boost_header))
                        .bind(new MemBoostExcutePresenter());

            case ROM_CLEAN_ITEM:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_clean_item))
                        .bind(new CleanItemPresenter());
            case ROM_CLEAN_DETAIL:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_clean_detail))
                        .bind(new CleanDetailPresenter());
            case ROM_CLEAN_ACTION:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_action))
                        .bind(new CleanProgressPresenter());
            case APP_INO_ITEM:
                // APP_INO_ITEM and APP_INO_ITEM_SWIPE build AppInfoItemPresenter over two
                // different layouts, card_mem_app_item and card_mem_app_item_swipe. That one
                // presenter class therefore runs against both view trees.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_app_item))
                        .bind(new AppInfoItemPresenter());
            case APP_INO_ITEM_SWIPE:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mem_app_item_swipe))
                        .bind(new AppInfoItemPresenter());

            case BAT_SUMMARY:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_bat_info_summary))
                        .bind(new BatteryInfoPresenter());
            case BAT_DETAIL:
                // The battery detail card uses its own card_bat_info_detail layout but is driven
                // by SettingsTogglePresenter.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_bat_info_detail))
                        .bind(new SettingsTogglePresenter());
            case BAT_LEVELS:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_curve))
                        .bind(new BatteryLevelCurvePresenter());
            case BAT_TEMPS:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_curve))
                        .bind(new BatteryTempCurvePresenter());

            case BAT_SAVE_SUMMARY:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_bat_save_summary))
                        .bind(new BatterySaveSwitchPresenter());
            case BAT_SAVE_CLASSIC:
                // The four battery-saving modes (CLASSIC, LONG_LIFE, SLEEP, CUSTOM) share
                // card_bat_save_item and BatterySaveItemPresenter. A second, mode-specific
                // presenter is chained after it, and bind returning the binder is what lets the
                // calls chain.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_bat_save_item))
                        .bind(new BatterySaveItemPresenter())
                        .bind(new BatterySaveOptionPresenter());
            case BAT_SAVE_LONG_LIFE:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_bat_save_item))
                        .bind(new BatterySaveItemPresenter())
                        .bind(new BatterySaveOptPresenter());
            case BAT_SAVE_SLEEP:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_bat_save_item))
                        .bind(new BatterySaveItemPresenter())
                        .bind(new SleepModePresenter());
            case BAT_SAVE_CUSTOM:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_bat_save_item))
                        .bind(new BatterySaveItemPresenter())
                        .bind(new BatterySaveCustomPresenter());

            case ANALYSIS_CPU_TEMP:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_curve))
                        .bind(new CpuTempCurvePresenter());
            case ANALYSIS_CPU_FREQ_SINGLE:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_curve))
                        .bind(new CpuFreqCurvePresenter());
            case ANALYSIS_CPU_FREQ_MULTI:
                // ANALYSIS_CPU_FREQ_MULTI shares card_cpu_freq_container with CPU_FREQS_MULTI, so
                // that container layout has to serve both CpuFreqPresenter and
                // CpuFreqLivePresenter.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_cpu_freq_container))
                        .bind(new CpuFreqPresenter());
            case ANALYSIS_RAM_USAGE:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_curve))
                        .bind(new RamUsageCurvePresenter());
            case ANALYSIS_RANK:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_cpu_rank))
                        .bind(new AppInfoPresenter());

            case GAME_BOOST:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_game_boost))
                        .bind(new GameBoostPresenter());
            case GAME_LIST_ITEM:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_game_list_item))
                        .bind(new GameListItemPresenter());

            case SETTING_THEME:
                // Every SETTING case pairs InfoItemPresenter with one row-specific presenter. The
                // layout sets the row style: setting_item_theme for the theme picker,
                // setting_item_switch for toggles, setting_item_go for rows that lead somewhere,
                // and setting_item_desc for the about row.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_theme))
                        .bind(new InfoItemPresenter())
                        .bind(new ThemePickerPresenter());
            case SETTING_DARK_THEME:
                // Five SETTING cases share setting_item_switch: dark theme, notification,
                // temperature alarm, temperature unit and floating window. Only the second
                // presenter tells these rows apart.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_switch))
                        .bind(new InfoItemPresenter())
                        .bind(new ThemeSwitchPresenter());
            case SETTING_NOTIFICATION:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_switch))
                        .bind(new InfoItemPresenter())
                        .bind(new NotifySwitchPresenter());
            case SETTING_TEMP_ALARM:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_switch))
                        .bind(new InfoItemPresenter())
                        .bind(new WarningSettingPresenter());
            case SETTING_TEMP_UNIT:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_switch))
                        .bind(new InfoItemPresenter())
                        .bind(new MonitorSwitchPresenter());
            case SETTING_FLOAT_WINDOW:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_switch))
                        .bind(new InfoItemPresenter())
                        .bind(new FloatingDesktopPresenter());
            case SETTING_UPGRADE:
                // Four SETTING cases share setting_item_go: upgrade, rate, developer and white
                // list. Here too, only the second presenter tells them apart.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_go))
                        .bind(new InfoItemPresenter())
                        .bind(new ProUpgradePresenter());
            case SETTING_RATE:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_go))
                        .bind(new InfoItemPresenter())
                        .bind(new AppSharePresenter());
            case SETTING_DEVELOPER:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_go))
                        .bind(new InfoItemPresenter())
                        .bind(new FeedbackPresenter());
            case SETTING_WHITE_LIST:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_go))
                        .bind(new InfoItemPresenter())
                        .bind(new WhiteListSettingPresenter());
            case SETTING_ABOUT:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.setting_item_desc))
                        .bind(new InfoItemPresenter())
                        .bind(new VersionPresenter());

            case COMMON_MINI_AD:
                // The ad presenter comes from the BaseApplication singleton instead of being
                // constructed in this method. Whether separate ad cards share one presenter
                // instance therefore depends on getMiniAdPresenter.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_mini_ad))
                        .bind(BaseApplication.getInstance().getMiniAdPresenter());
            case COMMON_DIVIDER:
                // Divider and loading cards bind no presenter; only their inflated layouts are
                // shown.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_divider));
            case COMMON_LOADING:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_loading));
            case COMMON_PERMISSION:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_common_permission))
                        .bind(new PermissionCardPresenter());
            case COMMON_SWIPE_HEADER:
                // The light swipe header gets BottomDialogPresenter, while
                // COMMON_SWIPE_HEADER_DARK below inflates its dark layout with no presenter bound.
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_swipe_header))
                        .bind(new BottomDialogPresenter());
            case COMMON_SWIPE_HEADER_DARK:
                return new ViewBinder(DensityUtil.inflate(parent, R.layout.card_swipe_header_dark));
            default:
                // Any ModelType constant without a case above falls here and yields a null binder.
                // A newly added constant needs its own case before items of that type are placed
                // in the list.
                return null;
        }
    }

    // The view type of an item is the ordinal of its model type
    @Override
    public int getItemViewType(int position) {
        // Reads the type field of the item at position and returns its ordinal, which is the
        // encoding createRenderer decodes with values()[viewType]. The two methods must change
        // together, and reordering ModelType constants renumbers every view type.
        return getItem(position).type.ordinal();
    }

}
