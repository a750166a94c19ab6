/*
 * Thin wrappers that read and flip Wi-Fi, Bluetooth, auto-rotation and automatic brightness, check
 * the two special permissions, and open the battery and Wi-Fi settings screens. Below API 23 both
 * permission checks report true, because those grants do not exist there. The rotation and
 * brightness setters write system settings, so canWriteSettings must be true before they are used.
 */
package com.zenderex.avengers.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * System toggles and settings screens used by the battery pages and the saver.
 */
public class SystemSettings {

    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void openBatteryInfo(Context context) {
        // NEW_TASK lets a non-activity context, such as a service, start the screen.
        context.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void openWifiSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static WifiManager wifi(Context context) {
        // Uses the application context, so the WifiManager is not tied to a short-lived activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        wifi(context).setWifiEnabled(enabled);
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no adapter, which reads as disabled.
        return adapter != null && adapter.isEnabled();
    }

    public static void setBluetoothEnabled(Context context, boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the call does nothing.
        if (adapter == null) {
            return;
        }
        if (enabled) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // A missing setting counts as 0, meaning rotation is off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static void setAutoRotateEnabled(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    /** Automatic screen brightness. */
    public static boolean isAutoEnabled(Context context) {
        // Manual is the fallback when the key is missing, so only an explicit automatic value
        // gives true.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static void setAutoEnabled(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                enabled ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
}
