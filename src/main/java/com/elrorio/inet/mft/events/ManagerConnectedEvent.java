/*
 * Describes a management connection by its server-side and client-side transport addresses, both
 * required at construction and fixed afterwards. It has no domain name and does not extend the
 * domain base class. The host and port getters read from the stored addresses on each call, and
 * accept passes this instance to the typed Handler overload. toString joins two table strings that
 * decode builds once at class initialization.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class ManagerConnectedEvent implements Event<ManagerConnectedEvent.Handler> {
    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;

    public ManagerConnectedEvent(TransportAddress serverAddress, TransportAddress clientAddress) {
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;
        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;
    }

    /**
     * Forwards to the server address; the client getters below do the same with the client
     * address.
     */
    public String getServerHost() {
        return serverAddress.getHost();
    }

    public int getServerPort() {
        return serverAddress.getPort();
    }

    public String getClientHost() {
        return clientAddress.getHost();
    }

    public int getClientPort() {
        return clientAddress.getPort();
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    @Override
    public String toString() {
        // Table entry 0 comes before the server address and entry 1 separates it from the client
        // address; the closing brace is added here.
        return strings[0]
                + this.serverAddress
                + strings[1]
                + this.clientAddress
                + '}';
    }

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

    private static char[] toChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= '\160';
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(final char[] chars) {
        final int length = chars.length;
        int i = 0;
        char[] buffer = chars;
        final int end = length;
        while (i < end) {
            char[] target = buffer;
            final int index = i;
            target[index] ^= (char) ((i % 5) != 0 ? (((i % 5) != 1) ? (((i % 5) != 2) ? (((i % 5) != 3) ? 'p' : '{') : 'p') : '\035') : 'K');
            ++i;
        }
        return new String(buffer).intern();
    }

    public interface Handler extends Event.EventHandler {
        void handle(ManagerConnectedEvent event, EventContext context);
    }
}
