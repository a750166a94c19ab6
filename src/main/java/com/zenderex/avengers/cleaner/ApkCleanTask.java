/*
 * Finds APK files to offer for removal. scan() first lets scheduleApkScan() refresh the database's
 * APK list, then reads the stored paths and turns each into an ApkItem, which is reported only
 * when it has a size. Progress is reported after every path and reaches 100 on the last one, or at
 * once when the list is empty. ApkItem keeps the file path in label and the package name in path,
 * and clean() deletes the file named by label.
 */
package com.zenderex.avengers.cleaner;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.settings.PrefsManager;
import com.zenderex.walkr.utils.FileUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApkCleanTask extends CleanManager.ScanTask {

    public ApkCleanTask(Handler listener) {
        super(listener, 6);
    }

    @Override
    protected void scan() {
        // Runs before the query, so a rescan that is due fills the database before apkPaths is
        // read.
        scheduleApkScan();
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        GarbageDatabase db = BaseApplication.getInstance().getCleanManager().getDatabase();
        List<String> apkPaths = db.queryApkPaths();
        if (apkPaths.isEmpty()) {
            reportProgress(100);
            return;
        }
        int index = 0;
        for (String path : apkPaths) {
            PackageInfo pkg = pm.getPackageArchiveInfo(path, 0);
            // getPackageArchiveInfo returns null for an archive it cannot parse; the item then
            // uses the file path as its package name as well.
            String pkgName = pkg != null ? pkg.packageName : path;
            ApkItem item = new ApkItem(path, pkgName);
            if (item.size > 0) {
                reportItem(item);
            }
            index++;
            int progress = index * 100 / apkPaths.size();
            reportProgress(progress);
            Thread.yield();
        }
    }

    public void scheduleApkScan() {
        GarbageDatabase db = BaseApplication.getInstance().getCleanManager().getDatabase();
        PrefsManager prefsMgr = PrefsManager.getInstance();
        // A missing key reads as 0, so the first call always rescans.
        long lastScanTime = prefsMgr.getLong("KEY_GARBAGE_APK_FOUND", 0);
        // 距上次扫描超过 6 小时才重新扫描 APK 文件
        if (System.currentTimeMillis() - lastScanTime > TimeUnit.HOURS.toMillis(6)) {
            prefsMgr.setLong("KEY_GARBAGE_APK_FOUND", System.currentTimeMillis());
            db.scanApkFiles();
        }
    }

    public static class ApkItem extends CleanManager.CleanItem {
        
        public ApkItem(String apkPath, String pkgName) {
            type = 6;
            size = 0;
            label = apkPath;
            path = pkgName;
            size += FileUtils.getSize(apkPath);
        }

        @Override
        public void clean() {
            FileUtils.delete(label);
        }
    }
}
