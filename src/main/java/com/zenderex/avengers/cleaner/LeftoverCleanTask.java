/*
 * Finds folders left behind by apps that are no longer installed. scan() loads the type-5 records
 * and drops any path claimed by an installed package, either by exact name or by a regex match on
 * regPkgName. It keeps each remaining path only when one of its resolved locations has a
 * non-negative size. The surviving paths become LeftoverItems, which are reported when their
 * summed size is above zero, with progress counted over the surviving paths only.
 */
package com.zenderex.avengers.cleaner;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.walkr.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeftoverCleanTask extends CleanManager.ScanTask {

    public LeftoverCleanTask(Handler listener) {
        super(listener, 5);
    }

    @Override
    protected void scan() {
        GarbageDatabase db = BaseApplication.getInstance().getCleanManager().getDatabase();
        List<GarbageRecord> records = new ArrayList<>();
        db.queryGarbage(records, 5);
        if (records.isEmpty()) {
            reportProgress(100);
            return;
        }
        // Keyed by path, so several records for one folder yield a single item.
        Map<String, GarbageRecord> leftovers = new HashMap<>();
        // A path added here is kept for the whole scan: later records for it are skipped and any
        // earlier leftover entry is removed, so one installed match keeps the folder whatever the
        // record order.
        Set<String> clearedSet = new HashSet<>();
        Set<String> existedSet = new HashSet<>();

        for (PackageInfo pkg : AppManager.getInstalledPackages()) {
            existedSet.add(pkg.packageName);
        }

        List<String> excludedPaths = FileUtils.getStoragePaths(BaseApplication.getInstance());

        for (GarbageRecord record: records) {
            String path = record.getPath();
            if (clearedSet.contains(path)) {
                continue;
            }
            if (existedSet.contains(record.getPackageName())) {
                clearedSet.add(path); // 对应的应用仍已安装
                leftovers.remove(path);
                continue;
            }
            // Any installed package that fully matches regPkgName also keeps the folder.
            if (!TextUtils.isEmpty(record.regPkgName)) {
                // Compiled once per record; an invalid regPkgName throws PatternSyntaxException
                // out of scan().
                Pattern pkgPattern = Pattern.compile(record.regPkgName);
                boolean matched = false;
                for (String pkg : existedSet) {
                    Matcher matcher = pkgPattern.matcher(pkg);
                    if (matcher.matches()) {
                        matched = true;
                        break;
                    }
                }
                if (matched) {
                    clearedSet.add(path); // 包名正则匹配到已安装的应用
                    leftovers.remove(path);
                    continue;
                }
            }
            for (String file : FileUtils.resolvePaths(path, excludedPaths)) {
                long size = FileUtils.getSize(file);
                // The first resolved location whose getSize is not negative is enough to mark the
                // folder, and the remaining locations are not checked.
                if (size >= 0) {
                    leftovers.put(path, record);
                    break;
                }
            }
        }

        if (leftovers.isEmpty()) {
            reportProgress(100);
            return;
        }

        int index = 0;
        for (Map.Entry<String, GarbageRecord> entry : leftovers.entrySet()) {
            // Only the path is passed on; the stored record is not used after filtering.
            LeftoverItem item = new LeftoverItem(entry.getKey(), excludedPaths);
            if (item.size > 0) {
                reportItem(item);
            }

            // The item goes out before its progress, so 100 comes after the last item.
            index++;
            // Divides by leftovers.size(), not the record count, so 2 leftovers give 50 then 100;
            // the filtering loop above reports no progress.
            int progress = index * 100 / leftovers.size();
            reportProgress(progress);
            Thread.yield();
        }
    }

    public static class LeftoverItem extends CleanManager.CleanItem {

        public LeftoverItem(String leftover, List<String> excludedPaths) {
            type = 5;
            size = 0;
            label = leftover;
            for (String path: FileUtils.resolvePaths(label, excludedPaths)) {
                size += FileUtils.getSize(path);
            }
        }

        @Override
        public void clean() {
            List<String> excludedPaths = FileUtils.getStoragePaths(BaseApplication.getInstance());
            for (String path: FileUtils.resolvePaths(label, excludedPaths)) {
                FileUtils.delete(path);
            }
        }
    }

}
