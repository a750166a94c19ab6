/*
 * Drives the floating desktop settings card: a main switch, a CPU, battery or RAM style choice,
 * and a transparent-background check. bindModel inflates the extra options into extra_container,
 * restores their state from PrefsManager and FloatingManager, and attaches one shared click
 * listener to every control. Each accepted click writes a preference key and posts an
 * EventBusHelper event carrying the change. Turning the switch on must pass an upgrade check and
 * then an overlay permission check, and the options panel is visible only while the floating
 * desktop is enabled.
 */
package com.zenderex.avengers.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zenderex.common.R;
import com.zenderex.avengers.activity.PermissionActivity;
import com.zenderex.avengers.helper.ActivityNavigator;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.manager.FloatingManager;
import com.zenderex.avengers.model.MarvelModel;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.avengers.utils.SystemSettings;
import com.zenderex.walkr.util.DensityUtil;
import com.zenderex.walkr.view.WalkrAlertDialog;

import de.greenrobot.event.EventBus;

public class FloatingDesktopPresenter extends BasePresenter {
    /**
     * Created on the first failed permission check and reused afterwards, so its button listener
     * is attached only once.
     */
    private WalkrAlertDialog permissionDialog;

    @Override
    protected void bindModel(MarvelModel data) {
        // Init float switch
        ViewGroup extraContainer = view.findViewById(R.id.extra_container);
        // Cleared before inflating so that binding the same view again does not stack a second
        // copy of the options layout.
        extraContainer.removeAllViews();
        extraContainer.addView(DensityUtil.inflate(extraContainer, R.layout.setting_item_float));

        // The options panel visibility and the switch state both follow the stored enabled flag.
        boolean enabled = PrefsManager.getInstance().isFloatingDesktopEnabled();
        helper.find(R.id.extra_container).setVisibility(enabled ? View.VISIBLE : View.GONE);
        helper.find(R.id.switch_button).setChecked(enabled);
        helper.find(R.id.switch_button).setOnClickListener(clickListener);

        // Init desktop type
        String desktopType = FloatingManager.getFloatingType(view.getContext());
        // A stored type equal to one of the three names checks exactly that radio; any other value
        // leaves all three unchecked.
        helper.find(R.id.desktop_radio_cpu).setChecked(desktopType.equals("FLOATING_TYPE_CPU"));
        helper.find(R.id.desktop_radio_bat).setChecked(desktopType.equals("FLOATING_TYPE_BAT"));
        helper.find(R.id.desktop_radio_ram).setChecked(desktopType.equals("FLOATING_TYPE_RAM"));
        helper.find(R.id.desktop_radio_cpu).setOnClickListener(clickListener);
        helper.find(R.id.desktop_radio_bat).setOnClickListener(clickListener);
        helper.find(R.id.desktop_radio_ram).setOnClickListener(clickListener);

        // Init desktop transparent
        helper.find(R.id.check_bg_desktop).setOnClickListener(clickListener);
        helper.find(R.id.check_bg_desktop).setChecked(FloatingManager.isTransparent());
    }

    /**
     * One listener serves every control and dispatches on the view id; an id that matches no
     * branch does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PrefsManager prefsMgr = PrefsManager.getInstance();
            if (v.getId() == R.id.switch_button) {
                // A CompoundButton toggles itself before its click listener runs, so isChecked is
                // already the state the user asked for.
                CompoundButton checkable = (CompoundButton) v;
                // Checks run in order: lite upgrade first, then overlay permission, which only
                // turning on needs. Either failure unchecks the switch and stores nothing.
                if (ActivityNavigator.openDanteUpgradeIfLite((Activity) v.getContext())) {
                    checkable.setChecked(false);
                    return;
                }
                if (checkable.isChecked() && !checkOverlayPermission()) {
                    checkable.setChecked(false);
                    return;
                }
                // Reached only when both checks pass; turning the switch off skips the permission
                // check entirely.
                applyFloatingSwitch(checkable.isChecked());
            } else if (v.getId() == R.id.desktop_radio_cpu) {
                // The three radios are kept exclusive by hand: the clicked one is checked and the
                // other two cleared before the type is stored.
                helper.find(R.id.desktop_radio_cpu).setChecked(true);
                helper.find(R.id.desktop_radio_bat).setChecked(false);
                helper.find(R.id.desktop_radio_ram).setChecked(false);
                // The stored string must equal one of the names bindModel compares against, or no
                // radio is restored as checked on the next bind.
                prefsMgr.setString("KEY_FLOATING_DESKTOP_TYPE", "FLOATING_TYPE_CPU");
                // The style event carries only its type; the new style is held in the preference
                // written just before it.
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_STYLE));
            } else if (v.getId() == R.id.desktop_radio_bat) {
                helper.find(R.id.desktop_radio_bat).setChecked(true);
                helper.find(R.id.desktop_radio_cpu).setChecked(false);
                helper.find(R.id.desktop_radio_ram).setChecked(false);
                prefsMgr.setString("KEY_FLOATING_DESKTOP_TYPE", "FLOATING_TYPE_BAT");
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_STYLE));
            } else if (v.getId() == R.id.desktop_radio_ram) {
                helper.find(R.id.desktop_radio_ram).setChecked(true);
                helper.find(R.id.desktop_radio_cpu).setChecked(false);
                helper.find(R.id.desktop_radio_bat).setChecked(false);
                prefsMgr.setString("KEY_FLOATING_DESKTOP_TYPE", "FLOATING_TYPE_RAM");
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_STYLE));
            } else if (v.getId() == R.id.check_bg_desktop) {
                CompoundButton checkable = (CompoundButton) v;
                boolean checked = checkable.isChecked();
                // The preference is written first, and the event then carries the same checked
                // value.
                prefsMgr.setBoolean("KEY_FLOATING_DESKTOP_TRANS", checked);
                EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_TRANS, checked));
            }
        }
    };

    /**
     * Stores the switch, posts the event, then reads the state back through
     * isFloatingDesktopEnabled instead of using checked, so the panel follows whatever that method
     * reports from the stored preference.
     */
    private void applyFloatingSwitch(boolean checked) {
        PrefsManager.getInstance().setBoolean("KEY_FLOATING_DESKTOP_SWITCH", checked);
        EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_DESKTOP_SWITCH, checked));
        boolean enabled = PrefsManager.getInstance().isFloatingDesktopEnabled();
        helper.find(R.id.extra_container).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true when overlay drawing is already allowed. Otherwise it shows a dialog whose
     * positive button starts PermissionActivity with the overlay settings action, and returns
     * false so the caller unchecks the switch. After granting, the user has to tap the switch
     * again.
     */
    private boolean checkOverlayPermission() {
        if (!SystemSettings.canDrawOverlays(view.getContext())) {
            if (permissionDialog == null) {
                permissionDialog = new WalkrAlertDialog(view.getContext(), R.layout.dialog_default, false);
                // Touching outside does not close it, so the user must press one of its buttons.
                permissionDialog.setCanceledOnTouchOutside(false);
                permissionDialog.setContentText(R.string.set_float_permission);
                permissionDialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.alert_button_positive) {
                            Context ctx = helper.getContext();
                            Intent intent = new Intent(ctx, PermissionActivity.class);
                            intent.putExtra("permission_name", "android.settings.action.MANAGE_OVERLAY_PERMISSION");
                            ctx.startActivity(intent);
                        }
                        // Every button, positive or not, closes the dialog.
                        permissionDialog.dismiss();
                    }
                });
            }
            permissionDialog.show();
            return false;
        }
        return true;
    }
}
