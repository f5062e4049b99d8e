/*
 * Serves a list of FileInfo entries one formatted line per read, in list order, from a private
 * copy of the list. Later changes to the caller's list do not affect it.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.io.LineReader;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FileInfoLineReader implements LineReader {

    private final Queue<FileInfo> pending;
    private final FileInfoFormat format;
    public FileInfoLineReader(List<FileInfo> files, FileInfoFormat format) {
        Assert.notNull(files);
        this.pending = new LinkedList<FileInfo>(files);
        Assert.notNull(format);
        this.format = format;
    }

    public String read() {
        // Each entry is removed as it is formatted; once all have been served, read returns null.
        return pending.isEmpty() ? null : format.format(pending.remove());
    }

    public void close() {
        pending.clear();
    }
}
