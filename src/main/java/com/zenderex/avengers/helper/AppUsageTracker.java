/*
 * Collects, for a list of packages, the sum of cache, code and data size for each package, then
 * hands the map to a callback on the main thread. start resets the position and calls queryNext,
 * which posts a message to a handler on the main looper. The handler asks AppManager for that
 * package's stats with an observer. On completion the observer stores the sum and calls queryNext
 * again, so queries run one at a time. Once the position passes the end of the list, a completion
 * message delivers the map. cancel sets a flag the handler checks before doing anything.
 */
package com.zenderex.avengers.helper;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.utils.AppManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUsageTracker {
    public interface UsageCallback {
        void onLoaded(Map<String, Long> appUsageMap);
    }
    private UsageCallback callback;
    private List<String> packageNames;
    /**
     * Keyed by package name, so a repeated name keeps only its last result. start does not clear
     * it, so a second run still holds the entries from the first.
     */
    private Map<String, Long> cacheSizes;
    private int index = 0;
    private SizeHandler handler;
    /**
     * Checked only when a message is handled. A query already in flight still completes and calls
     * queryNext, but the message that call posts is dropped, which ends the chain.
     */
    private boolean cancelled;

    private class PackageStatsObserver extends IPackageStatsObserver.Stub {
        private String packageName;

        PackageStatsObserver(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // Total of cache, code and data size; 0 when the query failed
            long cacheSize = 0;
            if (succeeded) {
                cacheSize = pStats.cacheSize + pStats.codeSize + pStats.dataSize;
            }
            cacheSizes.put(packageName, cacheSize);
            queryNext();
        }
    }

    private class SizeHandler extends Handler {
        SizeHandler(Looper looper) {
            super(looper);
        }

        private void queryPackage(String packageName) {
            AppManager.queryPackageSize(BaseApplication.getContext(), packageName, new PackageStatsObserver(packageName));
        }

        @Override public void handleMessage(Message msg) {
            if (cancelled) return;
            switch (msg.what) {
                case 1000: // query the next package
                    queryPackage((String) msg.obj);
                    break;
                case 1001: // all packages queried
                    callback.onLoaded(cacheSizes);
                    break;
            }
        }
    }

    // Packages are queried one after another; each result triggers the next query
    private void queryNext() {
        // With two names, the first call posts names[0] and moves index to 1. That result posts
        // names[1] and moves index to 2. The next result finds 2 == size and posts the completion
        // message. An empty list posts completion at once, and the callback gets an empty map.
        if (index < packageNames.size()) {
            Message msg = handler.obtainMessage(1000);
            msg.obj = packageNames.get(index);
            handler.sendMessage(msg);
            index++;
        } else {
            Message msg = handler.obtainMessage(1001);
            handler.sendMessage(msg);
        }
    }

    public AppUsageTracker() {
        cacheSizes = new HashMap<>();
        cancelled = false;
        // Tied to the main looper, so both the query calls and the callback run on the main
        // thread.
        handler = new SizeHandler(android.os.Looper.getMainLooper());
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * names must not be null. callback is invoked without a null check once every package is done.
     */
    public void start(List<String> names, UsageCallback callback) {
        index = 0;
        this.packageNames = names;
        this.callback = callback;
        cancelled = false;
        queryNext();
    }
}
