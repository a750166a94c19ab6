/*
 * Base for the app's activities that ties each one into shared app state. On creation it
 * subscribes to theme changes, records itself as the current activity, and lets subclasses build
 * their content before styling the status bar. It also starts and binds MarvelService. While one
 * of these activities is resumed, the memory, CPU and battery managers poll quickly. They slow
 * down again when the current activity is destroyed.
 */
package com.zenderex.avengers.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.EventBusHelper;
import com.zenderex.avengers.manager.DisplayManager;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.service.MarvelService;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.util.StatusBarHelper;
import com.zenderex.walkr.util.StatusBarUtils;
import com.zenderex.walkr.theme.ThemeManager;

public abstract class MarvelActivity extends FragmentActivity implements ThemeManager.ThemeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.getInstance().addListener(this);
        BaseApplication.getInstance().setCurrentActivity(this);
        // Turns memory simulation off once the boost cooldown has passed; OneBoostActivity
        // switches it on after killing background apps.
        if (PrefsManager.getInstance().isBoostCooldownOver()) {
            MemoryManager.setSimulating(false);
        }
        initContent();
        applyTheme();

        DisplayManager.getInstance().attach(this);
        // Started as well as bound, so the service keeps running after unbindService in onDestroy.
        startService(new Intent(this, MarvelService.class));
        bindService(new Intent(this, MarvelService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onNameChanged(String name) {
        // Do nothing.
    }

    @Override
    public void onNightChanged(boolean night) {
        applyTheme();
    }

    private ServiceConnection serviceConnection = new MarvelService.Connection();

    protected abstract void initContent();

    @Override
    protected void onResume() {
        super.onResume();
        setScanInterval(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().removeListener(this);
        unbindService(serviceConnection);
        // Only the activity still recorded as current slows scanning; if a newer activity already
        // registered itself in its onCreate, its fast interval is left in place.
        if (BaseApplication.getInstance().getCurrentActivity() == this) {
            setScanInterval(false);
        }
    }

    protected void setScanInterval(boolean fast) {
        // 2000 ms while an activity is in front, 10000 ms otherwise. Each manager is restarted
        // after setInterval, and the FLOAT_STATUS_TRANS event is posted last.
        long interval = fast ? 2000 : 10000;
        BaseApplication.getInstance().getMemoryManager().setInterval(interval);
        BaseApplication.getInstance().getCpuManager().setInterval(interval);
        BaseApplication.getInstance().getBatteryManager().setInterval(interval);
        BaseApplication.getInstance().getMemoryManager().restart();
        BaseApplication.getInstance().getCpuManager().restart();
        BaseApplication.getInstance().getBatteryManager().restart();
        de.greenrobot.event.EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.FLOAT_STATUS_TRANS));
    }


    protected void applyTheme() {
        int statusBarColor;
        if (ThemeManager.getInstance().isNight()) {
            StatusBarHelper.applyStandard(this);
            StatusBarHelper.setColor(this, getDefaultThemeRes());
            StatusBarUtils.clearLightStatusBar(this);
            statusBarColor = getPrimaryThemeRes();
        } else {
            StatusBarHelper.applyStandard(this);
            StatusBarHelper.setColor(this, getDefaultThemeRes());
            if (!StatusBarUtils.trySetLightStatusBar(this)) {
                statusBarColor = ThemeManager.getInstance().getNamePrimaryColor();
            } else {
                statusBarColor = getPrimaryThemeRes();
            }
        }
        StatusBarUtils.setStatusBarColor(this, statusBarColor);
    }

    /**
     * Both hooks return the flag primary color here. applyTheme passes getDefaultThemeRes to
     * StatusBarHelper.setColor and uses getPrimaryThemeRes as the final status bar color, so a
     * subclass can override each separately.
     */
    protected int getPrimaryThemeRes() {
        return ThemeManager.getInstance().getFlagPrimaryColor();
    }

    protected int getDefaultThemeRes() {
        return ThemeManager.getInstance().getFlagPrimaryColor();
    }
}
