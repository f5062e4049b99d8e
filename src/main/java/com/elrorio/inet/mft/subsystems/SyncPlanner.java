/*
 * Walks a stream of file entries against an index of known entries and reports differences to a
 * listener. A qualifying entry with no indexed counterpart produces onAdded, and one whose
 * counterpart differs produces onReplaced. After the stream ends, indexed names never recorded as
 * processed produce onRemoved. An entry qualifies when it is a directory or when the filter's
 * isExpired accepts its last-modified time. The current and match fields carry state between the
 * per-entry helpers, and getProcessed and getTotalBytes expose a run's results.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.util.Assert;

import java.util.Iterator;

public class SyncPlanner {

    private final CertificateChangeListener target;
    private final ServiceMap sourceIndex;
    private final ServiceMap processed;
    private final Iterator<FileEntry2> entries;
    private final ExpiryTimestamp filter;
    private long totalBytes;
    /**
     * The entry being processed and its indexed counterpart by path, null when there is none; run
     * and findMatch set them before the other helpers read them.
     */
    private FileEntry2 current;
    private FileEntry2 match;

    public SyncPlanner(CertificateChangeListener listener, ServiceMap index,
                       Iterator<FileEntry2> entries, ExpiryTimestamp filter) {
        Assert.notNull(listener);
        target = listener;
        Assert.notNull(index);
        sourceIndex = index;
        processed = new ServiceMap();
        Assert.notNull(entries);
        this.entries = entries;
        Assert.notNull(filter);
        this.filter = filter;
    }

    public void run() {
        int guard = FileEntry2.loopFlag;
        for (Iterator<FileEntry2> iter = entries; iter.hasNext(); ) {
            current = iter.next();
            processCurrent();

            if (guard != 0) break;
        }
        deleteStale();
    }

    public ServiceMap getProcessed() {
        return processed;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Sizes of all entries are summed, qualifying or not. For a qualifying entry, the entry itself
     * is recorded as processed and the listener is told. Otherwise only the indexed counterpart,
     * if any, is recorded, which keeps deleteStale from reporting it as removed.
     */
    protected void processCurrent() {
        addBytes();
        findMatch();
        if (current.isDirectory() || matchesFilter()) {
            markProcessed(current);
            deleteUnmatched();
            updateChanged();
            if (FileEntry2.loopFlag == 0) return;
        }
        if (match != null) {
            markProcessed(match);
        }
    }

    private void addBytes() {
        totalBytes += current.getSize();
    }

    private void findMatch() {
        match = sourceIndex.find(current.getPath());
    }

    private boolean matchesFilter() {
        return filter.isExpired(current.getLastModified());
    }

    private void markProcessed(FileEntry2 file) {
        processed.add(file);
    }

    /**
     * Despite the name, this reports onAdded for the current entry when the index holds nothing at
     * its path.
     */
    private void deleteUnmatched() {
        if (match == null) target.onAdded(current);
    }

    private void updateChanged() {
        if (match != null && isChanged())
            target.onReplaced(match, current);
    }

    /**
     * Example: an indexed entry of 10 bytes and a current entry of 12 bytes, with equal times and
     * both files, gives true. A file replaced by a directory of the same size and time also counts
     * as changed, through the XOR of the directory flags.
     */
    private boolean isChanged() {
        return match.getLastModified() != current.getLastModified() ||
                (match.getSize() != current.getSize()) ||
                (match.isDirectory() ^ current.isDirectory());
    }

    /**
     * Runs once, after all entries; each indexed name is checked against the names recorded in
     * processed.
     */
    private void deleteStale() {
        int guard = FileEntry2.loopFlag;
        for (String filename : sourceIndex.names()) {
            if (!processed.containsName(filename))
                target.onRemoved(sourceIndex.find(filename));
            if (guard != 0) break;
        }
    }

}
