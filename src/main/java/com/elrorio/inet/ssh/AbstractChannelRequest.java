/*
 * Holds a flow-control window size and a packet size for channel requests. Both values are fixed
 * at construction and read through getters. Subclasses either pass their own non-negative values
 * or take the defaults from the no-argument constructor.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Assert;

public abstract class AbstractChannelRequest implements ChannelRequest {

    /**
     * Kept as a long, unlike packetSize, so it can hold values beyond the int range; never
     * negative once construction succeeds.
     */
    protected long windowSize;
    protected int packetSize;

    /**
     * The window is checked and stored before the packet size is checked. A negative value in
     * either argument still fails construction.
     */
    protected AbstractChannelRequest(long windowSize, int packetSize) {
        Assert.greaterOrEqual(windowSize, 0L, STRINGS[1]);
        this.windowSize = windowSize;

        Assert.greaterOrEqual(packetSize, 0L, STRINGS[0]);
        this.packetSize = packetSize;
    }

    protected AbstractChannelRequest() {
        // Defaults are 131072 and 32768, so the window is exactly four packet sizes.
        this(131072L, 32768);
    }

    public long getWindowSize() {
        return windowSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x5A;
        }
        return chars;
    }

    // Reverses the XOR masking of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 0x05) {
                case 0:
                    chars[i] ^= 0x5D;
                    break;
                case 1:
                    chars[i] ^= 0x69;
                    break;
                case 2:
                    chars[i] ^= 0x48;
                    break;
                case 3:
                    chars[i] ^= 0x67;
                    break;
                default:
                    chars[i] ^= 0x5A;
                    break;
            }

        }
        return new String(chars).intern();
    }

    private static final String[] STRINGS = new String[]{decode(prepare("")), decode(prepare(""))};
}
