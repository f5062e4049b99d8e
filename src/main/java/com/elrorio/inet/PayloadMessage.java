/*
 * A named data message with a positive size and a byte array, delivered to a ChannelListener. When
 * the connection processes it, handle passes the message and the channel it came on to the
 * listener's onResponse. toString formats the name, size and bytes for logs.
 */
package com.elrorio.inet;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.AsyncMessageConnection;

/**
 * Payload message.
 */
public class PayloadMessage extends AbstractMessageHandler2<ChannelListener> {

    public final String name;

    public final int size;

    public final byte[] data;

    private static final String strings[] = {
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars("")),
        xorString(xorChars(""))
    };

    /**
     * name and data must be non-null and size greater than zero; the data array is stored as
     * given, not copied, so later changes by the caller show through.
     */
    public PayloadMessage(String name, int size, byte[] data) {
        Parameters.assertNotNull(name);
        this.name = name;

        Parameters.assertGreater(size, 0L, strings[3]);
        this.size = size;

        Parameters.assertNotNull(data);
        this.data = data;
    }

    /**
     * Double dispatch: the message picks the listener method, so callers need no type checks.
     */
    @Override
    public void handle(ChannelListener handler, AsyncMessageConnection<Message2> channel) {
        handler.onResponse(this, channel);
    }

    @Override
    public String toString() {
        boolean flag = Message2.enabled;
        // The bytes go through ArrayTools.toString instead of the array's default identity text.
        String result = strings[0] + name + '\'' +
                strings[1] + size +
                strings[2] + ArrayTools.toString(data) + '}';
        if (AbstractEvent.flag) {
            Message2.enabled = !flag;
        }
        return result;
    }

    private static char[] xorChars(String iv) {
        char[] chars = iv.toCharArray();
        if (chars.length < 2) chars[0] ^= '\016';
        return chars;
    }

    private static String xorString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 126; break;
                case 1: mask = 80; break;
                case 2: mask = 46; break;
                case 3: mask = 99; break;
                default: mask = 14; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
