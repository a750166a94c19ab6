/*
 * Sets up process-wide state when the process starts and hands it to the rest of the app through
 * getInstance and getContext. onCreate sets the theme source and starts one background
 * HandlerThread whose looper the CPU, memory and battery monitors share. It also registers the job
 * creator, schedules the collect job only when no request tagged "JobCheckPoint" exists, and sets
 * up the cleaner. On O and later it registers a runtime receiver for Wi-Fi and Bluetooth state.
 * The service and current activity are slots that other code fills through the setters.
 */
package com.zenderex.avengers;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;

import com.evernote.android.job.JobManager;
import com.zenderex.ads.AdController;
import com.zenderex.avengers.cleaner.CleanManager;
import com.zenderex.avengers.manager.BatteryManager;
import com.zenderex.avengers.manager.CpuManager;
import com.zenderex.avengers.manager.MemoryManager;
import com.zenderex.avengers.presenter.AdHidePresenter;
import com.zenderex.avengers.service.CollectJob;
import com.zenderex.avengers.service.JobFactory;
import com.zenderex.avengers.service.MarvelReceive;
import com.zenderex.avengers.service.MarvelService;
import com.zenderex.avengers.settings.MarvelThemeProvider;
import com.zenderex.walkr.adapter.ViewAction;
import com.zenderex.walkr.theme.ThemeManager;

/**
 * The application: holds the monitors, the cleaner, the bound service and the current screen.
 */
public class BaseApplication extends Application {
    /**
     * Assigned in onCreate, so it is null before that, and getContext would throw a
     * NullPointerException then.
     */
    private static BaseApplication instance;
    private CpuManager cpuManager;
    private MemoryManager memoryManager;
    private BatteryManager batteryManager;
    private CleanManager cleanManager;
    /**
     * Null until setMarvelService is called.
     */
    private MarvelService marvelService;
    private FragmentActivity currentActivity;
    private final AdController controller = new AdController();

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps, so code they run can already reach getInstance and
        // getContext.
        instance = this;
        ThemeManager.getInstance().setSource(new MarvelThemeProvider());
        // All three monitors share this one thread, so their messages run one at a time on it.
        HandlerThread thread = new HandlerThread("monitors");
        // The thread must be started first, or getLooper returns null.
        thread.start();
        cpuManager = new CpuManager(this);
        memoryManager = new MemoryManager(this);
        batteryManager = new BatteryManager(this);
        // Each monitor gets the looper before start; CpuManager's init also creates the history
        // that its work messages append to.
        cpuManager.init(thread.getLooper());
        memoryManager.init(thread.getLooper());
        batteryManager.init(thread.getLooper());
        cpuManager.start();
        memoryManager.start();
        batteryManager.start();
        // create must run before the instance() call on the next line.
        JobManager.create(this).addJobCreator(new JobFactory());
        // The periodic job outlives the process: schedule it once, not on every start.
        if (JobManager.instance().getAllJobRequestsForTag("JobCheckPoint").isEmpty()) {
            CollectJob.schedule();
        }
        cleanManager = new CleanManager();
        cleanManager.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O these broadcasts no longer reach receivers declared in the manifest.
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(new MarvelReceive(), filter);
        }
    }

    public CpuManager getCpuManager() {
        return cpuManager;
    }

    public MemoryManager getMemoryManager() {
        return memoryManager;
    }

    public BatteryManager getBatteryManager() {
        return batteryManager;
    }

    public CleanManager getCleanManager() {
        return cleanManager;
    }

    public MarvelService getMarvelService() {
        return marvelService;
    }

    public void setMarvelService(MarvelService service) {
        marvelService = service;
    }

    public FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(FragmentActivity activity) {
        currentActivity = activity;
    }

    public int getRippleColor() {
        return ThemeManager.getInstance().getNamePrimaryColor();
    }

    public ViewAction getMiniAdPresenter() {
        // A new presenter on each call, so callers never share one.
        return new AdHidePresenter();
    }

    public AdController getController() {
        return controller;
    }
}
