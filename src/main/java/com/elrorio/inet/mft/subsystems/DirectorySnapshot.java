/*
 * Tracks the files of one directory, recursively if asked, and reports which paths were added,
 * removed or changed since the previous scan. Each refresh moves the current map to the previous
 * one and rescans into a new map and new lists. It then finds removals by comparing the two maps
 * and stores the summed file size in the quota. Directories are always kept, but a file is kept
 * only if the ExpiryTimestamp filter accepts it. The constructor runs the first refresh against an
 * empty map, so at that point every kept entry is listed as added.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DirectorySnapshot {

    private final File directory;
    private final DirectoryQuota quota;
    private final boolean recursive;

    private final ExpiryTimestamp filter;

    private Map<String, FileEntry2> previousEntries;
    private Map<String, FileEntry2> currentEntries;
    private long totalSize;
    private List<String> addedFiles;
    private List<String> removedFiles;
    private List<String> changedFiles;

    public DirectorySnapshot(File d, DirectoryQuota directoryQuota, boolean recursive, Long ts) {
        Assert.notNull(d);
        directory = d;
        // A null quota is replaced by UnlimitedQuota, so refresh always has a quota to set.
        quota = directoryQuota != null ? directoryQuota : new UnlimitedQuota();
        this.recursive = recursive;
        filter = new ExpiryTimestamp(ts);
        previousEntries = CollectionTools.newMap();
        currentEntries = CollectionTools.newMap();
        refresh();
    }

    /**
     * Synchronized with the list getters, so a caller never sees lists from a scan that is still
     * running; it returns this so calls can be chained.
     */
    public synchronized DirectorySnapshot refresh() {
        previousEntries = currentEntries;
        currentEntries = CollectionTools.newMap();
        totalSize = 0L;
        addedFiles = CollectionTools.newLinkedList();
        removedFiles = CollectionTools.newLinkedList();
        changedFiles = CollectionTools.newLinkedList();
        scan(directory);
        recordRemoved();
        quota.setCurrentValue(totalSize);
        return this;
    }

    /**
     * A later refresh replaces the lists instead of clearing them, so a list a caller already
     * holds keeps the earlier results.
     */
    public synchronized List<String> getAddedFiles() {
        return addedFiles;
    }

    public synchronized List<String> getRemovedFiles() {
        return removedFiles;
    }

    public synchronized List<String> getChangedFiles() {
        return changedFiles;
    }

    public boolean isQuotaExceeded() {
        return quota.isExceeded();
    }

    /**
     * Compares the parent path of child with the absolute directory path. If recursive and the
     * parent is longer, the parent must start with the directory plus a separator. Otherwise the
     * two must be equal. Example: with directory /data/in, recursive, and child /data/in/a/b.txt,
     * the parent /data/in/a starts with /data/in/, so the result is true; /data/in2/x is rejected
     * because of the separator.
     */
    public boolean isInsideDirectory(String child) {
        String file = new File(child).getParent();
        String folder = directory.getAbsolutePath();
        return recursive && file.length() > folder.length() ?
                file.startsWith(folder + File.separatorChar) : file.equals(folder);
    }

    /**
     * Joins every field, each after a label from encodedStrings, and closes with a brace.
     */
    @Override
    public String toString() {
        final int flag = FileEntry2.flag;
        final StringBuilder sb = new StringBuilder();

        sb.append(encodedStrings[1] + directory)
          .append(encodedStrings[5] + quota)
          .append(encodedStrings[7] + recursive)
          .append(encodedStrings[0] + filter)
          .append(encodedStrings[3] + previousEntries)
          .append(encodedStrings[8] + currentEntries)
          .append(encodedStrings[9] + totalSize)
          .append(encodedStrings[4] + addedFiles)
          .append(encodedStrings[2] + removedFiles)
          .append(encodedStrings[6] + changedFiles)
          .append('}');

        if (AbstractEvent.flipped) {
            FileEntry2.flag = flag + 1;
        }


        return sb.toString();
    }

    /**
     * Each entry's size is added and its entry compared before the method descends into it, so a
     * directory is stored before its children. listFiles returns null for a path that is not a
     * directory or cannot be read, and that branch then records nothing.
     */
    private void scan(File directory) {
        final int flag = FileEntry2.flag;
        final File[] fileEntries = directory.listFiles();
        if (fileEntries == null) {
            return;
        }

        int i = 0;
        while (i < fileEntries.length) {
            final File file = fileEntries[i];
            addSize(file);
            compareEntry(new FileEntry2(file));
            if (file.isDirectory() && recursive) {
                scan(file);
            }

            i++;

            if (flag != 0) {
                break;
            }
        }
    }

    private void addSize(File file) {
        // Only regular files add their length; directories add 0, and files the filter rejects
        // still count toward the quota.
        totalSize += file.isFile() ? file.length() : 0L;
    }

    /**
     * When FileEntry2.flag is 0, a kept entry replaces the previous one and may be recorded as
     * added or changed. An entry the filter rejects copies forward the previous entry for its
     * path, if there is one, so a file that stops passing the filter is not reported as removed.
     */
    private void compareEntry(FileEntry2 entry) {
        final FileEntry2 previous = previousEntries.get(entry.getPath());
        if (entry.isDirectory() || matchesFilter(entry)) {
            storeEntry(entry);
            recordAdded(previous, entry);
            recordChanged(previous, entry);
            if (FileEntry2.flag == 0) {
                return;
            }
        }
        if (previous != null) {
            storeEntry(previous);
        }
    }

    private boolean matchesFilter(FileEntry2 entry) {
        return filter.isExpired(entry.getLastModified());
    }

    private void storeEntry(FileEntry2 entry) {
        currentEntries.put(entry.getPath(), entry);
    }

    private void recordAdded(FileEntry2 previous, FileEntry2 current) {
        if (previous == null) {
            addedFiles.add(current.getPath());
        }
    }

    private void recordChanged(FileEntry2 previous, FileEntry2 current) {
        if (previous != null && isDifferent(previous, current)) {
            changedFiles.add(current.getPath());
        }
    }

    /**
     * A path counts as changed if its modification time differs, its size differs, or it switched
     * between file and directory.
     */
    private boolean isDifferent(FileEntry2 previous, FileEntry2 current) {
        return previous.getLastModified() != current.getLastModified()
                || previous.getSize() != current.getSize()
                || previous.isDirectory() ^ current.isDirectory();
    }

    /**
     * Runs after the scan, when currentEntries is complete; any path from the previous scan that
     * was not stored this time is listed as removed.
     */
    private void recordRemoved() {
        final int flag = FileEntry2.flag;
        for (String removed : previousEntries.keySet()) {
            if (!currentEntries.containsKey(removed)) {
                removedFiles.add(removed);
            }

            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * When the array is shorter than two characters, the first character is XORed with 37 before
     * decoding.
     */
    private static char[] toXorChars(String value) {
        final char[] chars = value.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 37;
        }

        return chars;
    }

    // XOR-decodes the characters with a five-value key
    private static String decode(char[] chars) {
        // Each character is XORed in place with a key picked by its index modulo 5: 79, 18, 22,
        // 36, then 37. The result is interned.
        int i = 0;

        while (i < chars.length) {
            char decoded;
            char key;

            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 37;
                    break;
            }

            decoded = (char) (chars[i] ^ key);
            chars[i++] = decoded;

        }

        return new String(chars).intern();
    }

    /**
     * The labels that toString places before each field; indexes are used out of order, so each
     * label is tied to its field by index.
     */
    private static final String[] encodedStrings = {
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
    };
}
