package com.zenderex.avengers.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zenderex.avengers.manager.SaverManager;
import com.zenderex.avengers.settings.PrefsManager;

/**
 * desc: 接受网络变化,蓝牙变化,开机自启动的广播
 */
public class MarvelReceive extends BroadcastReceiver {

    /** Sent by the battery saver's alarm at the start or end of its time window. */
    public static final String ACTION_SAVER_WINDOW = "com.zenderex.avengers.SAVER_WINDOW";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A Wi-Fi or Bluetooth state change, or the saver window's alarm, makes SaverManager re-read
        // its state.
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                || intent.getAction().equals(ACTION_SAVER_WINDOW)) {
            SaverManager.getInstance().refresh();
        }

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (PrefsManager.getInstance().isNotifyEnabled()) {
                // From Android O a background start must use startForegroundService. MarvelService
                // then calls startForeground through updateNotification in onStartCommand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, MarvelService.class));
                } else {
                    context.startService(new Intent(context, MarvelService.class));
                }
            }
        }
    }
}
