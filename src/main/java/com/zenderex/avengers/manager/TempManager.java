/*
 * Holds the app-wide choice of whether temperatures use Celsius. The choice is read from
 * preferences when the singleton is created (defaulting to true), persisted on every set and
 * broadcast to listeners.
 */
package com.zenderex.avengers.manager;

import com.zenderex.avengers.settings.PrefsManager;

import java.util.ArrayList;
import java.util.List;

public class TempManager {
    public interface TempListener {
        void onCelsiusChanged(boolean celsius);
    }
    private static class SingletonHolder {
        private static final TempManager INSTANCE = new TempManager();
    }
    private List<TempListener> listeners;
    private boolean celsius;
    private TempManager() {
        listeners = new ArrayList<>();
        celsius = PrefsManager.getInstance().getBoolean("KEY_TEMP_CELSIUS", true);
    }
    public static TempManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    public void addListener(TempListener listener) {
        // Duplicates are ignored, so each listener gets one callback per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }
    public void removeListener(TempListener listener) {
        listeners.remove(listener);
    }
    /**
     * Persists and notifies even when the value is unchanged.
     */
    public void setCelsius(boolean celsius) {
        this.celsius = celsius;
        PrefsManager.getInstance().setBoolean("KEY_TEMP_CELSIUS", this.celsius);
        for(TempListener listener : listeners) {
            // Listeners run on the caller's thread, in registration order.
            listener.onCelsiusChanged(celsius);
        }
    }
    public boolean isCelsius() {
        return celsius;
    }
}
