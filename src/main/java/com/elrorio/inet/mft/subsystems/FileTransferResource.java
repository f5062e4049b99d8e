/*
 * Wraps a FileTransfer as a Resource with an optional expiry. The expiry is fixed at construction
 * as the descriptor's time-to-live minus a 2000 ms margin, or null when there is no time-to-live,
 * meaning it never expires. getTransfer, close and isClosed synchronize on the instance. close
 * disconnects first, logging any failure at FINE, then closes the transfer's debug stream. Each
 * getTransfer call prints a marker line to that stream when one is set.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileTransferResource implements Resource {

    private static final long expiryMarginMillis = 2000L;
    private final ResourceDescriptor descriptor;
    private final FileTransfer transfer;
    private final Long expiryTime;
    public static int hitCount;

    public FileTransferResource(ResourceDescriptor descriptor, FileTransfer transfer) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(transfer);
        this.transfer = transfer;
        // The time-to-live is added to currentTimeMillis, so it is read as milliseconds. Example:
        // a TTL of 60000 at time T gives an expiry of T+58000, so the resource reports expired 2 s
        // before the TTL runs out.
        expiryTime = this.descriptor.getTimeToLive() != null ? System.currentTimeMillis() + this.descriptor.getTimeToLive() - expiryMarginMillis : null;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public synchronized void close() {
        disconnectQuietly();
        // The debug stream is closed only after the disconnect attempt, whose exceptions never
        // escape.
        IOTools.close(transfer.getDebugStream());
    }

    public synchronized boolean isClosed() {
        // The resource counts as closed whenever the transfer is not connected, including a
        // transfer that never connected.
        return !transfer.isConnected();
    }

    public boolean isExpired() {
        // The comparison is strict, so at exactly expiryTime the resource is not yet expired.
        return expiryTime != null && System.currentTimeMillis() > expiryTime;
    }

    public synchronized FileTransfer getTransfer() {
        printAccessMarker();
        return transfer;
    }

    protected void disconnectQuietly() {
        try {
            transfer.disconnect();
        } catch (Exception e) {
            // The exception is logged and swallowed, so close still goes on to close the debug
            // stream.
            Logger.getLogger(strings[1]).log(Level.FINE, strings[0], e);
        }
    }

    protected void printAccessMarker() {
        PrintStream debugStream = transfer.getDebugStream();
        if (debugStream != null) {
            debugStream.println(strings[2]);
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            // Each char is XORed with the key for its index modulo 5, and the result is interned
            // so equal strings share one instance.
            chars[i] ^= xorKey(i);
        }
        return new String(chars).intern();
    }

    private static int xorKey(int i) {
        switch (i % 5) {
            case 0: return 0x71;
            case 1: return 0x38;
            case 2: return 0x53;
            case 3: return 0x52;
            default: return 0x43;
        }
    }

    private static final String[] strings = new String[] {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
    };

}
