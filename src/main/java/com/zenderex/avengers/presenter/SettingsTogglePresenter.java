/*
 * Runs the battery settings card: four icon toggles (wifi, auto, bluetooth, rotation), two
 * shortcuts (openBatteryInfo, openWifiSettings) and six battery status labels. bindModel stores
 * the application context, draws the toggle icons and attaches one shared click listener, fills
 * the labels from the model, and registers for battery changes and temperature-unit changes;
 * unbind drops both registrations. Every click first checks SystemSettings.canWriteSettings and,
 * when that fails, only shows a dialog that can open PermissionActivity. Toggling wifi, auto or
 * bluetooth also calls SaverManager.stopAll, while rotation and the shortcuts do not.
 */
package com.zenderex.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zenderex.res.R;
import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.activity.PermissionActivity;
import com.zenderex.avengers.helper.FormatHelper;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.manager.TempManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.utils.SystemSettings;
import com.zenderex.walkr.theme.ThemeIcon;
import com.zenderex.walkr.view.WalkrAlertDialog;

public class SettingsTogglePresenter extends BasePresenter implements TempManager.TempListener {

    /**
     * Rewrites the same six labels that bindModel fills, using the info delivered with each
     * battery change; onBatteryUpdate is left empty.
     */
    private BatteryManager.BatteryListener statusListener = new BatteryManager.BatteryListener() {
        @Override
        public void onBatteryUpdate(MarvelModel.BatteryInfo info) {

        }

        @Override
        public void onBatteryChanged(MarvelModel.BatteryInfo info) {
            helper.find(R.id.status_value).setText(FormatHelper.batteryStatus(info.status));
            helper.find(R.id.health_value).setText(FormatHelper.batteryHealth(info.health));
            helper.find(R.id.plug_value).setText(FormatHelper.batteryPlug(info.plugged));
            helper.find(R.id.voltage_value).setText(FormatHelper.formatVoltage(info.voltage));
            helper.find(R.id.temp_value).setText(FormatHelper.formatTemperature(info.temperature));
            // The level fraction is truncated to a whole percent: 0.874 gives 87 and the label
            // reads 87%.
            helper.find(R.id.level_value).setText(String.valueOf((int)(info.percent * 100.0f)) + "%");
        }
    };

    /**
     * Shared by all six containers wired in bindToggles, it tells them apart by the clicked view's
     * id. It reads the context field, which bindModel sets before any container gets this
     * listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Created on the first click that fails the permission check and kept for later ones, so
        // its button listener is attached only once.
        private WalkrAlertDialog dialog;
        @Override
        public void onClick(View v) {
            // The check runs before the id is looked at, so when it fails even the two shortcuts
            // only bring up the dialog.
            if(!SystemSettings.canWriteSettings(context)) {
                if(dialog == null) {
                    dialog = new WalkrAlertDialog(view.getContext(), R.layout.dialog_default, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentText(R.string.bat_setting_permission);
                    dialog.setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the positive button starts PermissionActivity, passing
                            // Settings.ACTION_MANAGE_WRITE_SETTINGS as the permission_name extra;
                            // any button dismisses the dialog.
                            if(v.getId() == R.id.alert_button_positive) {
                                Context c = helper.getContext();
                                Intent intent = new Intent(c, PermissionActivity.class);
                                intent.putExtra("permission_name", Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                c.startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                dialog.show();
                return;
            }

            int id = v.getId();
            // The shortcuts call SystemSettings and return at once, leaving SaverManager alone.
            if(id == R.id.setting_info_container) {
                SystemSettings.openBatteryInfo(context);
                return;
            } else if(id == R.id.setting_wifiset_container) {
                SystemSettings.openWifiSettings(context);
                return;
            } else if(id == R.id.setting_wifi_container) {
                // Each toggle reads the current state, sets the opposite, and swaps the icon to
                // match the state it just set, without reading it back.
                ThemeIcon icon = (ThemeIcon)view.findViewById(R.id.setting_wifi);
                if(SystemSettings.isWifiEnabled(context)) {
                    SystemSettings.setWifiEnabled(context, false);
                    icon.setImageResId(R.drawable.setting_wifi_off);
                } else {
                    SystemSettings.setWifiEnabled(context, true);
                    icon.setImageResId(R.drawable.setting_wifi_on);
                }
            } else if(id == R.id.setting_auto_container) {
                ThemeIcon icon = (ThemeIcon)view.findViewById(R.id.setting_auto);
                if(SystemSettings.isAutoEnabled(context)) {
                    SystemSettings.setAutoEnabled(context, false);
                    icon.setImageResId(R.drawable.setting_auto_off);
                } else {
                    SystemSettings.setAutoEnabled(context, true);
                    icon.setImageResId(R.drawable.setting_auto_on);
                }
            } else if(id == R.id.setting_bluetooth_container) {
                ThemeIcon icon = (ThemeIcon)view.findViewById(R.id.setting_bluetooth);
                if(SystemSettings.isBluetoothEnabled(context)) {
                    SystemSettings.setBluetoothEnabled(context, false);
                    icon.setImageResId(R.drawable.setting_bluetooth_off);
                } else {
                    SystemSettings.setBluetoothEnabled(context, true);
                    icon.setImageResId(R.drawable.setting_bluetooth_on);
                }
            } else if(id == R.id.setting_rotation_container) {
                // Rotation returns after toggling, so unlike the three toggles above it does not
                // reach stopAll.
                ThemeIcon icon = (ThemeIcon)view.findViewById(R.id.setting_rotation);
                if(SystemSettings.isAutoRotateEnabled(context)) {
                    SystemSettings.setAutoRotateEnabled(context, false);
                    icon.setImageResId(R.drawable.setting_rotation_off);
                } else {
                    SystemSettings.setAutoRotateEnabled(context, true);
                    icon.setImageResId(R.drawable.setting_rotation_on);
                }
                return;
            } else {
                // Any other id ends here without changes.
                return;
            }
            // Reached only by the wifi, auto and bluetooth branches, which do not return.
            SaverManager.getInstance().stopAll();
        }
    };

    /**
     * Application context assigned in bindModel and null until then; both clickListener and
     * bindToggles read it.
     */
    private Context context;

    /**
     * Shows each setting's icon in its "on" or "off" form.
     */
    private void bindToggles() {
        // The icon state comes from SystemSettings queries, not from the model, each time the card
        // is bound.
        if(SystemSettings.isWifiEnabled(context)) {
            ((ThemeIcon)helper.find(R.id.setting_wifi).getView())
                    .setImageResId(R.drawable.setting_wifi_on);
        } else {
            ((ThemeIcon)helper.find(R.id.setting_wifi).getView())
                    .setImageResId(R.drawable.setting_wifi_off);
        }

        if(SystemSettings.isBluetoothEnabled(context)) {
            ((ThemeIcon)helper.find(R.id.setting_bluetooth).getView())
                    .setImageResId(R.drawable.setting_bluetooth_on);
        } else {
            ((ThemeIcon)helper.find(R.id.setting_bluetooth).getView())
                    .setImageResId(R.drawable.setting_bluetooth_off);
        }

        if(SystemSettings.isAutoRotateEnabled(context)) {
            ((ThemeIcon)helper.find(R.id.setting_rotation).getView())
                    .setImageResId(R.drawable.setting_rotation_on);
        } else {
            ((ThemeIcon)helper.find(R.id.setting_rotation).getView())
                    .setImageResId(R.drawable.setting_rotation_off);
        }

        if(SystemSettings.isAutoEnabled(context)) {
            ((ThemeIcon)helper.find(R.id.setting_auto).getView())
                    .setImageResId(R.drawable.setting_auto_on);
        } else {
            ((ThemeIcon)helper.find(R.id.setting_auto).getView())
                    .setImageResId(R.drawable.setting_auto_off);
        }

        // All six containers share clickListener; the two shortcut containers have no icon to draw
        // above.
        helper.find(R.id.setting_info_container)
                .setOnClickListener(clickListener);
        helper.find(R.id.setting_wifiset_container)
                .setOnClickListener(clickListener);
        helper.find(R.id.setting_wifi_container)
                .setOnClickListener(clickListener);
        helper.find(R.id.setting_bluetooth_container)
                .setOnClickListener(clickListener);
        helper.find(R.id.setting_auto_container)
                .setOnClickListener(clickListener);
        helper.find(R.id.setting_rotation_container)
                .setOnClickListener(clickListener);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        TempManager.getInstance().addListener(this);
        // The context must be set before bindToggles, which reads it and attaches the click
        // listener that also relies on it.
        context = BaseApplication.getInstance().getApplicationContext();
        bindToggles();

        // The initial values come from the model; statusListener later rewrites them from live
        // battery changes.
        helper.find(R.id.status_value).setText(FormatHelper.batteryStatus(model.batteryInfo.status));
        helper.find(R.id.health_value).setText(FormatHelper.batteryHealth(model.batteryInfo.health));
        helper.find(R.id.plug_value).setText(FormatHelper.batteryPlug(model.batteryInfo.plugged));
        helper.find(R.id.voltage_value).setText(FormatHelper.formatVoltage(model.batteryInfo.voltage));
        helper.find(R.id.temp_value).setText(FormatHelper.formatTemperature(model.batteryInfo.temperature));
        helper.find(R.id.level_value).setText(String.valueOf((int)(model.batteryInfo.percent * 100.0f)) + "%");

        // Removed again in unbind, together with the unit listener registered at the top of this
        // method.
        BaseApplication.getInstance().getBatteryManager().addListener(statusListener);
    }

    @Override
    protected void unbind() {
        TempManager.getInstance().removeListener(this);
        BaseApplication.getInstance().getBatteryManager().removeListener(statusListener);
    }

    @Override
    public void onCelsiusChanged(boolean celsius) {
        // Only the temperature label depends on the unit, so it alone is redrawn, from a fresh
        // battery reading rather than from the bound model.
        helper.find(R.id.temp_value).setText(FormatHelper.formatTemperature(BatteryManager.readBatteryInfo().temperature));
    }
}
