/*
 * Message describing a named request with a delay, a bit rate, and split and keep-alive flags, all
 * held in final fields. When a connection dispatches it, handle passes it to the
 * ConnectionHandler's onMessage together with the session. toString formats every field using
 * separators from a static string table built at class load. When Message2.enabled is true,
 * toString also toggles the shared AbstractEvent.flipped flag on each call.
 */
package com.elrorio.inet;

import com.elrorio.util.BitRate;
import com.elrorio.util.Parameters;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.net.AsyncMessageConnection;

public class ThrottledRequest extends AbstractMessageHandler2<ConnectionHandler> {

    public final String name;
    public final long delayMillis;
    public final BitRate rate;
    public final boolean allowSplit;
    public final boolean keepAlive;

    /**
     * A null name or rate is rejected through Parameters.assertNotNull. The delay and both flags
     * are stored as given, and delayMillis gets no range check.
     */
    public ThrottledRequest(String name, long delayMillis, BitRate rate, boolean allowSplit, boolean keepAlive) {
        Parameters.assertNotNull(name);
        this.name = name;
        this.delayMillis = delayMillis;
        Parameters.assertNotNull(rate);
        this.rate = rate;
        this.allowSplit = allowSplit;
        this.keepAlive = keepAlive;
    }

    @Override
    public void handle(ConnectionHandler handler, AsyncMessageConnection<Message2> session) {
        handler.onMessage(this, session);
    }

    public String toString() {
        boolean b = Message2.enabled;
        String result = strings[3] + name +  '\'' +
                strings[4] + delayMillis +
                strings[2] + rate +
                strings[0] + allowSplit +
                strings[1] + keepAlive +
                '}';
        // The global flag flips on every call, so two calls made while enabled is set leave it as
        // it was.
        if (b) AbstractEvent.flipped = !AbstractEvent.flipped;
        return result;
    }

    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 85;
        }
        return chars;
    }

    /**
     * The XOR key cycles by index mod 5, so index 5 wraps back to key 31.
     */
    private static String fromXorChars(char[] chars) {
        int count = chars.length;
        for (int i=0; i<count; i++) {
            char c = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 31;
                    break;
                case 1:
                    xor = 80;
                    break;
                case 2:
                    xor = 15;
                    break;
                case 3:
                    xor = 52;
                    break;
                default:
                    xor = 85;
                    break;
            }
            chars[i] = (char) (c ^ xor);
        }
        return new String(chars).intern();
    }
}
