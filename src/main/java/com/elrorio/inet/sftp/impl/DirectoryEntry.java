/*
 * Hands out a pending file list in batches of at most ten. Each returned entry is removed from the
 * given list, so the next call continues where the last one stopped.
 */
package com.elrorio.inet.sftp.impl;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class DirectoryEntry extends Operation {
    private static final int BATCH_SIZE = 10;
    private final List<FileInfo> pendingFiles;

    public DirectoryEntry( ConnectionContext2 session, List<FileInfo> pendingFiles )
            throws IOException {
        super( session );
        Assert.notNull( pendingFiles );
        this.pendingFiles = pendingFiles;
    }

    public List<FileInfo> nextFiles() {
        // null means no entries are left. For example, 23 pending files yield batches of 10, 10
        // and 3, then null.
        if ( this.pendingFiles.isEmpty() ) {
            return null;
        }
        int count = Math.min( this.pendingFiles.size(), BATCH_SIZE );
        List<FileInfo> batch = CollectionTools.newLinkedList();

        Iterator<FileInfo> it = this.pendingFiles.iterator();
        while ( it.hasNext() && count-- > 0 ) {
            batch.add( it.next() );
            // Removal changes the caller's list, which this object holds directly rather than
            // copying.
            it.remove();
        }
        return batch;
    }
}
