package com.elrorio.inet.imap;

import java.util.EventObject;

/**
 * Fired while a message is being retrieved from the IMAP server.
 */
public class ImapMessageProgressEvent extends EventObject {

    private final int index;
    private final long position;
    private final long total;

    /**
     * Nothing checks position against total. For example, position 512 of total 2048 means a
     * quarter has been retrieved.
     */
    public ImapMessageProgressEvent(Object source, int index, long position, long total) {
        super(source);
        this.index = index;
        this.position = position;
        this.total = total;
    }

    /** The index of the message being retrieved. */
    public int getIndex() {
        return index;
    }

    /** The number of bytes retrieved so far. */
    public long getPosition() {
        return position;
    }

    /** The size of the message in bytes. */
    public long getTotal() {
        return total;
    }
}
