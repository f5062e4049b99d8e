/*
 * Turns connection open and close callbacks into user connect and disconnect events on one event
 * context, tagged with a fixed user name. On open, onRelease first posts a domain-activity request
 * and then a named request carrying the peer's host and port. If the context fails either post,
 * the connection is rejected and no connect event fires. The listener also registers itself on a
 * result event's payload for NamedRequest2, and it re-posts each such request it later receives to
 * its own context, not to the one passed in.
 */
package com.elrorio.inet.mft.subsystems.transport;

import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.NamedRequestHandler;
import com.elrorio.inet.DomainActivityRequest;
import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.ResultEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.vfs.ConnectionListener;
import com.elrorio.inet.vfs.ConnectionRejectedException;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.TransportAddress;

/**
 * Bridges VFS connection events to the event context.
 */
public class ConnectionEventListener implements ConnectionListener, DataEventHandler, NamedRequestHandler {

    private static final String[] strings = new String[] {
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    private final EventContext eventContext;
    private final String userName;

    /**
     * Both arguments are checked with Assert.notNull before being stored, and every event or
     * request this listener fires or posts uses these two fields.
     */
    public ConnectionEventListener(EventContext eventContext, String userName) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(userName);
        this.userName = userName;
    }

    public void onOpen(Connection connection) throws ConnectionRejectedException {
        // The admission posts run first, so a rejected connection throws before fireConnectEvent
        // is reached.
        onRelease(connection);
        fireConnectEvent(connection);
    }

    public void onClose(Connection connection) {
        fireDisconnectEvent(connection);
    }

    public void onRelease(Connection connection) throws ConnectionRejectedException {
        TransportAddress remoteAddress = connection.getRemoteAddress();
        try {
            eventContext.post(new DomainActivityRequest());
            // Posted only if the domain-activity request went through; the flag argument is always
            // true here.
            eventContext.post(new NamedRequest2(remoteAddress.getHost(), remoteAddress.getPort(), true));
        } catch (Request.RequestException e) {
            // A RequestException from either post surfaces to the caller as a
            // ConnectionRejectedException.
            throw new ConnectionRejectedException();
        }
    }

    public void handle(ResultEvent event) {
        // After this, NamedRequest2 requests on that payload reach handle(NamedRequest2,
        // EventContext) below.
        event.getPayload().attach(this, NamedRequest2.class);
    }

    /**
     * Forwards the request to the event context.
     *
     * @param request   request
     * @param context   event context
     *
     * @throws Request.RequestException on error
     */
    public void handle(NamedRequest2 request, EventContext context) throws Request.RequestException {
        // Posts to the eventContext field; the context parameter is not used.
        eventContext.post(request);
    }

    @Override
    public String toString() {
        // Joins two table entries with the context and the user name, and closes with a quote and
        // a brace.
        return new StringBuilder().append(strings[1]).
                append(eventContext).
                append(strings[0]).
                append(userName).
                append('\'').
                append('}').
                toString();
    }

    private void fireConnectEvent(Connection connection) {
        // Each event gets a new ConnectionAdapter around the connection, for connect and
        // disconnect alike.
        new UserConnectEvent(eventContext, new ConnectionAdapter(connection), userName).fire();
    }

    private void fireDisconnectEvent(Connection connection) {
        new UserDisconnectEvent(eventContext, new ConnectionAdapter(connection), userName, "").fire();
    }

    // Decoding of the obfuscated string table
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed in place with one of five keys picked by index modulo 5, so the key
        // sequence repeats every five chars. For example, index 7 uses the case-2 key. The result
        // is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
