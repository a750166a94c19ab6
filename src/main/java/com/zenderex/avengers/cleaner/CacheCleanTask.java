/*
 * Reports cache folders that the garbage database lists under type 3 and that currently hold data.
 * scan() loads those records, builds a CacheItem for each enabled one and reports it when its
 * summed size is above zero; progress advances for every record. CacheItem sums the sizes of all
 * locations resolved from the record's path, and clean() deletes those locations.
 */
package com.zenderex.avengers.cleaner;

import android.os.Handler;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.walkr.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheCleanTask extends CleanManager.ScanTask {

    public CacheCleanTask(Handler listener) {
        super(listener, 3);
    }

    @Override
    protected void scan() {
        GarbageDatabase db = BaseApplication.getInstance().getCleanManager().getDatabase();
        List<GarbageRecord> records = new ArrayList<>();
        db.queryGarbage(records, 3);
        if (records.isEmpty()) {
            reportProgress(100);
            return;
        }
        List<String> excludedPaths = FileUtils.getStoragePaths(BaseApplication.getInstance());
        int index = 0;
        for (GarbageRecord record : records) {
            // Disabled records are not measured, but they still count toward progress, so the last
            // record still yields 100.
            if (record.isEnabled()) {
                CacheItem item = new CacheItem(record, excludedPaths);
                if (item.size > 0) {
                    reportItem(item);
                }
            }
            index++;
            int progress = index * 100 / records.size();
            reportProgress(progress);
            Thread.yield();
        }
    }

    public static class CacheItem extends CleanManager.CleanItem {
        
        public CacheItem(GarbageRecord record, List<String> excludedPaths) {
            type = 3;
            size = 0;
            label = record.getPath();
            for (String path : FileUtils.resolvePaths(label, excludedPaths)) {
                size += FileUtils.getSize(path);
            }
        }

        @Override
        public void clean() {
            // The storage paths are read again here, so cleaning does not depend on the list used
            // during the scan.
            List<String> excludedPaths = FileUtils.getStoragePaths(BaseApplication.getInstance());
            for (String path : FileUtils.resolvePaths(label, excludedPaths)) {
                FileUtils.delete(path);
            }
        }
    }
}
