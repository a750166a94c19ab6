package com.zenderex.walkr.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for the cleaner: storage roots, path resolution, sizes and recursive delete.
 * Symbolic links are measured and deleted as links, never followed.
 */
public class FileUtils {

    /** Absolute roots of the primary external storage first, then of the other volumes. */
    public static List<String> getStoragePaths(Context context) {
        List<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int cut = path.indexOf("/Android/data/");
            String root = cut > 0 ? path.substring(0, cut) : path;
            if (!roots.contains(root)) {
                roots.add(root);
            }
        }
        return roots;
    }

    /**
     * root + relPath for each root where that path exists. Each component that is not found as
     * written is matched case-insensitively.
     */
    public static List<String> resolvePaths(String relPath, List<String> roots) {
        List<String> found = new ArrayList<>();
        if (relPath == null || roots == null) {
            return found;
        }
        for (String root : roots) {
            File file = new File(root);
            for (String part : relPath.split("/")) {
                if (file == null || part.isEmpty()) {
                    continue;
                }
                File next = new File(file, part);
                if (!next.exists()) {
                    next = null;
                    String[] names = file.list();
                    for (int i = 0; names != null && i < names.length; i++) {
                        if (names[i].equalsIgnoreCase(part)) {
                            next = new File(file, names[i]);
                            break;
                        }
                    }
                }
                file = next;
            }
            if (file != null && file.exists()) {
                found.add(file.getAbsolutePath());
            }
        }
        return found;
    }

    /** Size in bytes of a file or directory tree; -1 if it does not exist. */
    public static long getSize(String path) {
        File file = new File(path);
        return file.exists() ? size(file) : -1;
    }

    private static long size(File file) {
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }

    public static void delete(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The path below the storage root it lies under, with its leading "/". */
    public static String getRelativePath(String path, List<String> roots) {
        for (String root : roots) {
            if (path.startsWith(root + "/")) {
                return path.substring(root.length());
            }
        }
        return path;
    }

    /** The extension without the dot; empty when there is none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
