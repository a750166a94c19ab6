/*
 * Wraps one private SharedPreferences file in a process-wide singleton, with typed getters and
 * setters plus named accessors for theme, night mode, notification, floating-desktop and
 * boost-time settings. Setters write through apply(), so later reads see the value at once while
 * the disk write happens in the background. Edit mode is kept in a field rather than the file, and
 * each change is broadcast on the default EventBus.
 */
package com.zenderex.avengers.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.helper.EventBusHelper;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PrefsManager {
    /**
     * The instance is created eagerly when the class is first loaded, so
     * BaseApplication.getInstance() must already return the application by then.
     */
    private static PrefsManager instance = new PrefsManager();
    private SharedPreferences prefs;
    private boolean editMode;

    private PrefsManager() {
        prefs = BaseApplication.getInstance().getSharedPreferences("com.designed4you.monster", Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance() {
        return instance;
    }

    public Set<String> getStringSet(String key) {
        Set<String> set = new HashSet<>();
        return prefs.getStringSet(key, set);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void setBoolean(String key, Boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setStringSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).apply();
    }

    /**
     * Edit mode is not persisted and starts as false in each new process. Each call posts a begin
     * or end event even when the value did not change.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.GAME_BOOST_EDIT_BEGIN));
        } else {
            EventBus.getDefault().post(new EventBusHelper.EventMessage(EventBusHelper.Type.GAME_BOOST_EDIT_END));
        }
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    /**
     * The Boolean default is unboxed for SharedPreferences, so passing null as def throws
     * NullPointerException.
     */
    public Boolean getBoolean(String key, Boolean def) {
        return prefs.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void setTheme(String theme) {
        setString("KEY_MARVEL_THEME", theme);
    }

    public void setNightMode(boolean nightMode) {
        setBoolean("KEY_MARVEL_NIGHT_MODE", nightMode);
    }

    public boolean isNightMode() {
        return getBoolean("KEY_MARVEL_NIGHT_MODE", false);
    }

    // True once more than five minutes have passed since the last boost
    public boolean isBoostCooldownOver() {
        // With no stored time the default of 0 makes the difference huge, so the first check
        // returns true. After a boost at time T it returns false up to T+300000 ms and true from
        // T+300001 ms.
        return System.currentTimeMillis() - getLong("KEY_LAST_BOOST_TIME", 0)
                > TimeUnit.MINUTES.toMillis(5);
    }

    public void updateLastBoostTime() {
        setLong("KEY_LAST_BOOST_TIME", System.currentTimeMillis());
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isNotifyEnabled() {
        String pkgName = BaseApplication.getInstance().getPackageName();
        // Notifications default to off for the two game-booster package names and on for all
        // others, until a switch value is stored.
        return getBoolean("KEY_NOTIFY_SWITCH", !pkgName.equals("com.zenderex.game.booster.pro")
                && !pkgName.equals("com.zenderex.game.booster.lite"));
    }

    public boolean isFloatingDesktopEnabled() {
        return PrefsManager.getInstance().getBoolean(
                "KEY_FLOATING_DESKTOP_SWITCH", false
        );
    }

    public String getTheme() {
        String pkgName = BaseApplication.getInstance().getPackageName();
        // The default theme is NATALIA (yellow in MarvelThemeProvider) for the two game-booster
        // packages and HULK (green) elsewhere.
        return getString("KEY_MARVEL_THEME", pkgName.equals("com.zenderex.game.booster.pro")
                || pkgName.equals("com.zenderex.game.booster.lite") ? "MARVEL_THEME_NATALIA" : "MARVEL_THEME_HULK");
    }
}
