/*
 * Reports files matched by garbage records of types 1 and 4; both kinds become RegexFileItems of
 * type 1. Shallow records (type 1) have every location resolved from the record's path measured
 * and deleted whole. Deep records (type 4) have their resolved locations walked with
 * FileCollector, and only files whose name below the record's path fully matches subPath count.
 * scanFiles() does both the sizing in the constructor and the deletion in clean(), so a clean
 * walks the tree again.
 */
package com.zenderex.avengers.cleaner;

import android.os.Handler;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.walkr.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexFileCleanTask extends CleanManager.ScanTask {

    public RegexFileCleanTask(Handler listener) {
        super(listener, 1);
    }

    @Override
    protected void scan() {
        GarbageDatabase db = BaseApplication.getInstance().getCleanManager().getDatabase();
        List<GarbageRecord> shallowRecords = new ArrayList<>();
        db.queryGarbage(shallowRecords, 1);
        List<GarbageRecord> deepRecords = new ArrayList<>();
        db.queryGarbage(deepRecords, 4);
        // Progress runs over both lists as one sequence: 2 shallow and 3 deep records give 20, 40,
        // then 60, 80, 100.
        int size = shallowRecords.size() + deepRecords.size();
        if (size == 0) {
            reportProgress(100);
            return;
        }
        List<String> excludedPaths = FileUtils.getStoragePaths(BaseApplication.getInstance());
        int index = 0;
        for (GarbageRecord record : shallowRecords) {
            if (record.isEnabled()) {
                RegexFileItem item = new RegexFileItem(record, false, excludedPaths);
                if (item.size > 0) {
                    reportItem(item);
                }
            }
            index++;
            int progress = index * 100 / size;
            reportProgress(progress);
            Thread.yield();
        }
        for (GarbageRecord record : deepRecords) {
            if (record.isEnabled()) {
                RegexFileItem item = new RegexFileItem(record, true, excludedPaths);
                if (item.size > 0) {
                    reportItem(item);
                }
            }
            index++;
            int progress = index * 100 / size;
            reportProgress(progress);
            Thread.yield();
        }
    }

    public static class RegexFileItem extends CleanManager.CleanItem {
        /**
         * The storage paths captured at scan time; clean() reuses this list rather than fetching
         * it again.
         */
        private final List<String> excludedPaths;
        private final boolean deepSearch;
        private final String rootPath;
        private final Pattern namePattern;

        public RegexFileItem(GarbageRecord record, boolean deepRegex, List<String> excludedPaths) {
            this.excludedPaths = excludedPaths;
            this.deepSearch = deepRegex;
            this.rootPath = record.getPath();
            // Compiled for shallow records too, although only the deep branch uses it; an invalid
            // subPath throws PatternSyntaxException here.
            this.namePattern = Pattern.compile(record.subPath);
            this.path = record.getPackageName();
            type = 1;
            size = 0;
            label = record.getPath();
            scanFiles(true, false);
        }

        private static int lengthOrZero(String str) {
            if (str == null) {
                return 0;
            }
            return str.length();
        }

        /**
         * checkSize adds to size and delete removes files; the constructor passes (true, false)
         * and clean() passes (false, true).
         */
        private void scanFiles(boolean checkSize, boolean delete) {
            if (!deepSearch) {
                for (String path : FileUtils.resolvePaths(rootPath, excludedPaths)) {
                    if (checkSize) {
                        size += FileUtils.getSize(path);
                    }
                    if (delete) {
                        FileUtils.delete(path);
                    }
                }
            } else {
                FileCollector files = new FileCollector();
                for (String path : FileUtils.resolvePaths(rootPath, excludedPaths)) {
                    files.addPath(path);
                }
                for (String path : files.files) {
                    // rootPath is the record's path as stored, so each walked path is first passed
                    // through getRelativePath with the storage paths before the comparison.
                    String truePath = FileUtils.getRelativePath(path, excludedPaths);
                    if (isUnderPath(truePath, rootPath)) {
                        // The rest of the path after rootPath must match subPath in full; for
                        // example, rootPath "/foo/" and the walked path "/Foo/tmp/a.log" give the
                        // name "tmp/a.log".
                        String name = truePath.substring(rootPath.length());
                        Matcher matcher = namePattern.matcher(name);
                        if (matcher.matches()) {
                            if (checkSize) {
                                size += FileUtils.getSize(path);
                            }
                            if (delete) {
                                FileUtils.delete(path);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Case-insensitive prefix test. lengthOrZero treats null as empty, so a null parent yields
         * false because "" never equalsIgnoreCase null, and a file shorter than parent yields
         * false before substring is reached.
         */
        private static boolean isUnderPath(String file, String parent) {
            int fileLen = lengthOrZero(file);
            int parentLen = lengthOrZero(parent);
            if (fileLen < parentLen) {
                return false;
            }
            String begin = file.substring(0, parentLen);
            return begin.equalsIgnoreCase(parent);
        }

        @Override
        public void clean() {
            scanFiles(false, true);
        }

        /**
         * Collects every file path the depth-first walk visits; modified and size are not used.
         */
        private class FileCollector extends DeepFirstFileIter {
            List<String> files = new ArrayList<>();

            @Override
            protected void onFile(String path, long modified, long size) {
                files.add(path);
            }
        }

    }
}
