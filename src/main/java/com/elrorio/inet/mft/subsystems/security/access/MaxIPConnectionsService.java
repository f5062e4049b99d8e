/*
 * Keeps a live connection count for each client IP and rejects a retryable named request when its
 * IP's count is above a fixed limit. The IP is taken from the request name or the event's client
 * address with NetTools.getIP outside the lock. The map is read and changed only inside
 * synchronized(this). An entry is created on the first connect from an IP and removed when the
 * count drops to zero, so the map holds only IPs with live connections.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.NamedRequestHandler;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.NetTools;
import com.elrorio.util.service.AbstractService;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MaxIPConnectionsService extends AbstractService<EventContext>
        implements NamedRequestHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    /**
     * Per-IP limit, checked in the constructor to be at least 0.
     */
    private final int value;
    /**
     * Maps each IP to its count. It has no locking of its own, so every access goes through
     * getCounter or runs inside synchronized(this).
     */
    private final Map<String, Counter> connectionsMap;
    private final Logger logger;

    public MaxIPConnectionsService(int value) {
        Assert.greaterOrEqual(value, 0L, encryptedStrings[1]);

        this.value = value;
        connectionsMap = CollectionTools.newMap();

        logger = Logger.getLogger(encryptedStrings[2]);
        logServiceCreated();
    }

    /**
     * Non-retryable requests return before any work is done. An IP with no entry always passes.
     * With a value of 2, an IP with 2 connections passes and one with 3 is rejected.
     */
    public void handle(NamedRequest2 request, EventContext context) throws Request.RequestException {
        if (!request.isRetryable()) {
            return;
        }

        String ip = NetTools.getIP(request.getName());
        synchronized (this) {
            Counter counter = getCounter(ip);
            if ((counter != null) && (counter.getValue() > value)) {
                throw new RequestFailedException(request, encryptedStrings[0]);
            }
        }
    }

    public void handle(UserConnectEvent event) {
        String ip = NetTools.getIP(event.getClientIP());
        synchronized (this) {
            // Lookup, creation and increment happen in one locked step, so two connects from a new
            // IP cannot each create their own counter.
            Counter counter = getCounter(ip);
            if (counter == null) {
                counter = new Counter(0L, 2147483647L, false);
                connectionsMap.put(ip, counter);
            }
            counter.increment();
        }
    }

    public void handle(UserDisconnectEvent event) {
        String ip = NetTools.getIP(event.getClientIP());
        synchronized (this) {
            Counter counter = getCounter(ip);
            // A disconnect for an IP with no entry is ignored. Removing the entry at zero keeps
            // the map from growing with IPs that have disconnected.
            if (counter != null) {
                counter.decrement();
                if (counter.getValue() == 0L) {
                    connectionsMap.remove(ip);
                }
            }
        }
    }

    protected void actualStart() throws Exception {
        logServiceStarted();

        attach();
    }

    protected void actualStop() {
        detach();

        logServiceStopped();
    }

    protected void actualDispose() {
        logServiceDisposed();
    }

    protected void attach() {
        context.attach(this, NamedRequest2.class);

        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
    }

    protected void detach() {
        context.detach(this, NamedRequest2.class);

        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
    }

    /**
     * Callers must hold the instance lock, because the map is accessed here without
     * synchronization.
     */
    private Counter getCounter(String ip) {
        return connectionsMap.get(ip);
    }

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encryptedStrings[3]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encryptedStrings[4], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encryptedStrings[6], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encryptedStrings[5]);
        }
    }

    /**
     * XOR decoding of the obfuscated string constants.
     */

    private static char[] stringToChars(String aString) {
        char[] chars = aString.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    /**
     * Changes the array in place: each char is XORed with one of five keys, chosen by its index
     * modulo 5. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int len = chars.length, i = 0 ; i < len; i++) {
            switch(i % 5) {
                case 0 : chars[i] ^= 0x71; break;
                case 1 : chars[i] ^= 0x45; break;
                case 2 : chars[i] ^= 0x67; break;
                case 3 : chars[i] ^= 0x30; break;
                case 4 : chars[i] ^= 0x3d; break;
            }
        }
        return new String(chars).intern();
    }

	private static final String[]  encryptedStrings = { /* 0 */
			decodeString(stringToChars("")),
/* 1 */         decodeString(stringToChars("")),
/* 2 */         decodeString(stringToChars("")),
/* 3 */         decodeString(stringToChars("")),
/* 4 */         decodeString(stringToChars("")),
/* 5 */         decodeString(stringToChars("")),
/* 6 */         decodeString(stringToChars(""))
         };
}
