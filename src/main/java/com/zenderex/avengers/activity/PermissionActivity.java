/*
 * Opens the system settings screen named by the permission_name extra and reports the outcome. On
 * return it rechecks the actual permission state, posts a PERMISSION_REQUEST event carrying the
 * action when granted, and finishes.
 */
package com.zenderex.avengers.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.avengers.utils.SystemSettings;

public class PermissionActivity extends FragmentActivity {

    private String permissionName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; the outcome is the current permission state, and unknown
        // actions leave granted false.
        boolean granted = false;
        switch (permissionName) {
            case Settings.ACTION_USAGE_ACCESS_SETTINGS:
                granted = AppManager.hasUsageStatsAccess(this);
                break;
            case Settings.ACTION_MANAGE_WRITE_SETTINGS:
                granted = SystemSettings.canWriteSettings(this);
                break;
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                granted = SystemSettings.canDrawOverlays(this);
                break;
            default:
                break;
        }
        if (granted) {
            de.greenrobot.event.EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.PERMISSION_REQUEST, permissionName));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            permissionName = getIntent().getStringExtra("permission_name");
            Intent permissionIntent;
            // The usage access screen opens without data; the other actions get a package: URI for
            // this app so the settings page targets it.
            if (permissionName.equals(Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
                permissionIntent = new Intent(permissionName);
            } else {
                permissionIntent = new Intent(permissionName, Uri.parse("package:" + getPackageName()));
            }
            startActivityForResult(permissionIntent, 1024);
        } catch (Exception ignored) {
            finish();
        }
    }
}
