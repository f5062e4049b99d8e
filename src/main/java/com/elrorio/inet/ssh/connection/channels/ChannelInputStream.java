/*
 * Buffers channel data as a list of received byte arrays and serves it to blocking readers.
 * putData appends each message's bytes and charges them to the IncomingWindow, while every read
 * reports the remaining buffered count so the window can be refilled once the buffer drains.
 * Readers wait on this stream's monitor until data arrives or the stream closes, and bytes already
 * buffered stay readable after close.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class ChannelInputStream extends InputStream {
    private final IncomingWindow incomingWindow;

    /**
     * Received arrays in arrival order; only the first is being read, at readOffset.
     */
    private final List chunks;

    private int readOffset;
    private boolean closed;
    /**
     * Total unread bytes across all chunks, kept equal to the sum of chunk lengths minus
     * readOffset.
     */
    private int bytesAvailable;


    private static final String[] strings;

    static {
        strings = new String[]{xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};
    }

    public ChannelInputStream(IncomingWindow incomingWindow) {
        Assert.notNull(incomingWindow);
        this.incomingWindow = incomingWindow;
        chunks = new LinkedList();
    }

    /**
     * Data arriving after close, or empty arrays, is dropped without charging the window.
     */
    public synchronized void putData(byte[] bytes) throws Exception {
        Assert.notNull(bytes);

        if (closed || bytes.length == 0) {
            return;
        }

        // Checked before the chunk is added, so the buffer may exceed twice the max window by up
        // to one chunk; with the default max of 323680, the limit is 647360 bytes already
        // buffered.
        checkBufferLimit();

        chunks.add(bytes);
        bytesAvailable += bytes.length;

        incomingWindow.decrease(bytes.length);
        notifyAll();
    }

    public synchronized int available() {
        return bytesAvailable;
    }

    /**
     * Returns -1 only when the stream is closed and nothing is buffered.
     */
    public synchronized int read() {
        if (!awaitData()) {
            return -1;
        }

        byte[] first = (byte[]) chunks.get(0);
        int out = (first[readOffset++] & 255);

        discardConsumedChunk();
        bytesAvailable--;

        // Lets the window send a window adjust once buffered data falls low enough.
        incomingWindow.adjust(bytesAvailable);

        return out;
    }

    /**
     * Reads from the first chunk only, so it may return fewer bytes than asked: with chunks of 10
     * and 20 bytes and readOffset 4, a request for 50 returns 6.
     */
    public synchronized int read(byte[] buffer, int offset, int length) {
        Assert.isValidArray(buffer, offset, length);

        if (!awaitData()) {
            return -1;
        }

        byte[] first = (byte[]) chunks.get(0);

        int limit = first.length - readOffset;
        int bytesToRead = (length > limit) ? limit : length;
        System.arraycopy(first, readOffset, buffer, offset, bytesToRead);

        readOffset += bytesToRead;

        discardConsumedChunk();
        bytesAvailable -= bytesToRead;

        incomingWindow.adjust(bytesAvailable);

        return bytesToRead;
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    public String toString() {
        return strings[3] + incomingWindow + strings[2] + readOffset + strings[1] + closed + strings[4] + bytesAvailable + strings[0] + super.toString();
    }

    private void checkBufferLimit() throws Exception {

        if (bytesAvailable > incomingWindow.getMaxWindowSize() * 2) {
            throw new Exception(strings[5]);
        }
    }

    /**
     * Drops the first chunk once fully read and resets readOffset, so chunks.get(0) always has
     * unread bytes when the list is not empty.
     */
    private void discardConsumedChunk() {
        byte[] first = (byte[]) chunks.get(0);
        if (readOffset >= first.length) {
            chunks.remove(0);
            readOffset = 0;
        }
    }

    /**
     * Interrupts are ignored; the result is true whenever data is buffered, even after close.
     */
    private boolean awaitData() {
        while (!closed && chunks.size() == 0) {
            try {
                wait();
            } catch (Exception e) {
                //ignore;
            }
        }
        return chunks.size() > 0;
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 122);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char in = chars[i];
            char out;
            switch (i % 5) {
                case 0:
                    out = (char) (in ^ 18);
                    break;
                case 1:
                    out = (char) (in ^ 56);
                    break;
                case 2:
                    out = (char) (in ^ 46);
                    break;
                case 3:
                    out = (char) (in ^ 50);
                    break;
                default:
                    out = (char) (in ^ 122);
                    break;
            }
            chars[i] = out;
        }
        String local = new String(chars);
        return local.intern();
    }
}
