/*
 * Tracks how many more bytes the peer may send on a channel and refills that allowance. decrease()
 * is called for each received message and adjust() after each read with the count still buffered.
 * When both the window and the buffered amount have fallen to the minimum size or below, a window
 * adjust message raises the window back to the maximum. The shown callers invoke both methods from
 * ChannelInputStream's synchronized methods, which serializes updates to window.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.Assert;

import java.io.IOException;

public class IncomingWindow {

    static {
        // Default limits: the minimum is 32368 bytes and the maximum ten times that, 323680.
        MIN_WINDOW_SIZE = 32368L;
        MAX_WINDOW_SIZE = IncomingWindow.MIN_WINDOW_SIZE * 10;
        strings = new String[]{xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};
    }

    public static long MIN_WINDOW_SIZE;
    public static long MAX_WINDOW_SIZE;

    /**
     * Per-instance copies of the public statics, so the setters affect only this window and later
     * changes to the statics affect only new instances.
     */
    private long minWindowSize = MIN_WINDOW_SIZE;
    private long maxWindowSize = MAX_WINDOW_SIZE;

    private final Channel channel;
    /**
     * Bytes the peer may still send; it can go negative if the peer sends more than it was
     * granted.
     */
    private long window;

    private static final String[] strings;

    /**
     * The starting window comes from the caller and must be greater than zero; it need not match
     * the maximum used when refilling.
     */
    public IncomingWindow(Channel channel, long windowSize) {
        Assert.notNull(channel);
        this.channel = channel;

        Assert.greater(windowSize, 0L, strings[3]);
        window = windowSize;
    }

    public void setMinWindowSize(long minWindowSize) {
        this.minWindowSize = minWindowSize;
    }

    public void setMaxWindowSize(long maxWindowSize) {
        this.maxWindowSize = maxWindowSize;
    }

    public long getMaxWindowSize() {
        return maxWindowSize;
    }

    /**
     * Rejects negative counts; it does not check that the window stays non-negative.
     */
    public void decrease(long bytes) {
        Assert.greaterOrEqual(bytes, 0L, strings[4]);
        window -= bytes;
    }

    /**
     * Refills only when both values are at or below the minimum, so a reader who leaves much data
     * buffered suppresses new grants.
     */
    public void adjust(int bytesAvailable) {
        if (window <= minWindowSize && bytesAvailable <= minWindowSize) {

            // Tops up to the maximum measured from the larger of window and buffered bytes: with
            // window 30000 and 1000 buffered it adds 293680, bringing window to 323680.
            long bytesToAdd = maxWindowSize - Math.max(window, bytesAvailable);

            try {
                channel.sendMessage(new SshMsgChannelWindowAdjust(channel.getRemoteNo(), bytesToAdd));
                // The window is raised only after a successful send; on failure it is unchanged
                // and the next read tries again.
                window += bytesToAdd;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a debug string from the label strings and the current limits and window.
     */
    public String toString() {
        return strings[1] + minWindowSize + strings[0] + maxWindowSize + strings[2] + window + '}';
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 70);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char in = chars[i];
            char out;
            switch (i % 5) {
                case 0:
                    out = (char) (in ^ 30);
                    break;
                case 1:
                    out = (char) (in ^ 21);
                    break;
                case 2:
                    out = (char) (in ^ 94);
                    break;
                case 3:
                    out = (char) (in ^ 64);
                    break;
                default:
                    out = (char) (in ^ 70);
                    break;
            }
            chars[i] = out;
        }
        String local = new String(chars);
        return local.intern();
    }
}
