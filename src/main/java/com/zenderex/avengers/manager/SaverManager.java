/*
 * Keeps a process-wide saver on/off switch and a mode string, loaded from preferences when the
 * singleton is created. Each setter stores the new value, persists it, calls BatteryInfo.refresh
 * and then notifies every registered listener in order. refresh and stopAll only notify. Listeners
 * must not add or remove themselves inside a callback, because the ArrayList is iterated directly
 * and would throw ConcurrentModificationException.
 */
package com.zenderex.avengers.manager;

import com.zenderex.avengers.helper.BatteryInfo;
import com.zenderex.avengers.settings.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class SaverManager {
    public interface SaverListener {
        void onEnabledChanged(boolean on);

        void onModeChanged(String mode);

        void onRefresh();

        void onStop();
    }
    private static class SingletonHolder {
        private static final SaverManager INSTANCE = new SaverManager();
    }
    private List<SaverListener> listeners;
    private boolean enabled;
    private String mode;
    private SaverManager() {
        // Defaults are off and SAVER_MODE_CLASSIC when nothing has been saved.
        listeners = new ArrayList<>();
        enabled = PrefsManager.getInstance().getBoolean("KEY_SAVER_SWITCH", false);
        mode = PrefsManager.getInstance().getString("KEY_SAVER_MODE", "SAVER_MODE_CLASSIC");
    }
    public static SaverManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    public void addListener(SaverListener listener) {
        // There is no duplicate check, so a listener added twice is called twice per event.
        listeners.add(listener);
    }
    public void setMode(String mode) {
        this.mode = mode;
        PrefsManager.getInstance().setString("KEY_SAVER_MODE", this.mode);
        BatteryInfo.refresh();
        for(SaverListener listener : listeners) {
            listener.onModeChanged(mode);
        }
    }
    /**
     * Listeners are notified even when the value did not change.
     */
    public void setEnabled(boolean on) {
        this.enabled = on;
        PrefsManager.getInstance().setBoolean("KEY_SAVER_SWITCH", this.enabled);
        BatteryInfo.refresh();
        for(SaverListener listener : listeners) {
            listener.onEnabledChanged(on);
        }
    }
    public void removeListener(SaverListener listener) {
        listeners.remove(listener);
    }
    public boolean isEnabled() {
        return enabled;
    }
    public String getMode() {
        return mode;
    }
    public void refresh() {
        BatteryInfo.refresh();
        for(SaverListener listener : listeners) {
            listener.onRefresh();
        }
    }
    public void stopAll() {
        for(SaverListener listener : listeners) {
            listener.onStop();
        }
    }
}
