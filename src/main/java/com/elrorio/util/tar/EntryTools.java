package com.elrorio.util.tar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds tar entries for files and directory trees.
 */
public class EntryTools {

    /**
     * Owner and group names are left empty, and their ids are 0.
     */
    private static final String NO_NAME = "";

    /**
     * Returns the entries of a file, or of a directory and everything below it, in that order.
     * A file's content is opened only when its entry is reached.
     *
     * @param file       the file or directory
     * @param parentPath the path the entry of <code>file</code> is placed under
     */
    public static Iterable<Entry> entriesForFile(File file, String parentPath) {
        final List<File> files = new ArrayList<File>();
        final List<String> paths = new ArrayList<String>();
        // The whole tree is walked now, so later changes to it are not seen. File streams open
        // only in next.
        collect(file, parentPath, files, paths);
        return new Iterable<Entry>() {
            public Iterator<Entry> iterator() {
                return new Iterator<Entry>() {
                    private int index;

                    public boolean hasNext() {
                        return index < files.size();
                    }

                    public Entry next() {
                        // The index advances before the entry is built, so a failing file is
                        // skipped on the next call.
                        int i = index++;
                        try {
                            return entryForFile(files.get(i), paths.get(i));
                        } catch (IOException e) {
                            // Iterator.next can't throw IOException, so it is wrapped unchecked.
                            throw new IllegalStateException(e);
                        }
                    }
                };
            }
        };
    }

    private static Entry entryForFile(File file, String path) throws IOException {
        if (file.isDirectory()) {
            return new DirectoryEntry(path, 0755, 0, NO_NAME, 0, NO_NAME, file.lastModified());
        }
        // The entry holds an open stream, and closing it is left to whoever consumes the entry.
        return new FileEntry(path, 0644, 0, NO_NAME, 0, NO_NAME, file.lastModified(), file.length(), new FileInputStream(file));
    }

    private static void collect(File file, String parentPath, List<File> files, List<String> paths) {
        // parentPath is prepended as is. With "a/", directory b containing c gives "a/b" and then
        // "a/b/c".
        String path = parentPath + file.getName();
        files.add(file);
        paths.add(path);
        // This is null for plain files and unreadable directories, which then get no children.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                collect(child, path + '/', files, paths);
            }
        }
    }
}
