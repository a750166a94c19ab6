package com.zenderex.avengers.cleaner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Walks depth first over the regular files under each added path and calls onFile once for each
 * with its last-modified time and length. A folder reached again through a link is not re-entered.
 */
public abstract class DeepFirstFileIter {
    private final Set<String> visited = new HashSet<>();

    public void addPath(String root) {
        Deque<File> stack = new ArrayDeque<>();
        stack.push(new File(root));
        while (!stack.isEmpty()) {
            File file = stack.pop();
            if (file.isDirectory()) {
                try {
                    if (!visited.add(file.getCanonicalPath())) {
                        continue;
                    }
                } catch (IOException e) {
                    continue;
                }
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        stack.push(child);
                    }
                }
            } else if (file.isFile()) {
                onFile(file.getPath(), file.lastModified(), file.length());
            }
        }
    }

    protected abstract void onFile(String path, long modified, long size);
}
