/*
 * Measures each installed app's cache folder and reports the non-empty ones as AppCacheItems, with
 * progress after every package. AppCacheItem keeps the relative folder in label and the package
 * name in path. Its constructor sums the sizes of every location FileUtils.resolvePaths gives for
 * that label and the storage paths, and clean() deletes those same locations.
 */
package com.zenderex.avengers.cleaner;

import android.content.pm.PackageInfo;
import android.os.Handler;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.utils.FileUtils;

import java.util.List;

public class AppCacheCleanTask extends CleanManager.ScanTask {

    public AppCacheCleanTask(Handler listener) {
        super(listener, 2);
    }

    @Override
    protected void scan() {
        List<PackageInfo> packages = AppManager.getInstalledPackages();
        List<String> excludedPaths = FileUtils.getStoragePaths(BaseApplication.getInstance());
        if (packages.isEmpty()) {
            reportProgress(100);
            return;
        }
        int index = 0;
        for (PackageInfo pkg : packages) {
            AppCacheItem item = new AppCacheItem(pkg.packageName, excludedPaths);
            if (item.size > 0) {
                reportItem(item);
            }
            index++;
            // Every package counts toward progress, including those whose item is skipped; for
            // example, 4 packages give 25, 50, 75, 100.
            int progress = index * 100 / packages.size();
            reportProgress(progress);
            Thread.yield();
        }
    }

    public static class AppCacheItem extends CleanManager.CleanItem {

        public AppCacheItem(String pkgName, List<String> excludedPaths) {
            type = 2;
            size = 0;
            label = "/Android/data/" + pkgName + "/cache";
            path = pkgName;
            for (String cacheDir : FileUtils.resolvePaths(label, excludedPaths)) {
                size += FileUtils.getSize(cacheDir);
            }
        }

        @Override
        public void clean() {
            // The storage paths are fetched again instead of reusing the scan's list, so deletion
            // uses the paths current at clean time.
            List<String> excludedPaths = FileUtils.getStoragePaths(BaseApplication.getInstance());
            for (String cacheDir : FileUtils.resolvePaths(label, excludedPaths)) {
                FileUtils.delete(cacheDir);
            }
        }
    }
}
