/*
 * Counts live user connections from connect and disconnect events and rejects retryable named
 * requests while the count is above a fixed limit. Both event handlers and the request handler
 * lock on the instance and share one counter. Handlers are registered on start and removed on
 * stop. Requests that are not retryable always pass.
 */
package com.elrorio.inet.mft.subsystems.security.access;

import com.elrorio.inet.NamedRequest2;
import com.elrorio.inet.NamedRequestHandler;
import com.elrorio.inet.RequestFailedException;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.service.AbstractService;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MaxConcurrentConnectionsService extends AbstractService<EventContext>
        implements NamedRequestHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    /**
     * Checked in the constructor to be at least 0.
     */
    private final int maxConnections;
    private final Logger logger;

    /**
     * Nothing bounds or resets it: it changes only through the connect and disconnect handlers and
     * keeps its value across a stop and restart.
     */
    private int currentValue;

    public MaxConcurrentConnectionsService(int maxConnections) {
        Assert.greaterOrEqual(maxConnections, 0L, encryptedStrings[2]);

        this.maxConnections = maxConnections;
        logger = Logger.getLogger(encryptedStrings[3]);
        logServiceCreated();
    }

    public synchronized void handle(NamedRequest2 request, EventContext context) throws Request.RequestException {
        // The comparison is strict: with maxConnections 10, a count of 10 passes and a count of 11
        // fails the request.
        if (request.isRetryable() && (currentValue > maxConnections)) {
            throw new RequestFailedException(request, encryptedStrings[8]);
        }
    }

    /**
     * Every connect event counts, whatever the client.
     */
    public synchronized void handle(UserConnectEvent event) {
        ++currentValue;
    }

    /**
     * Decrements without a lower bound, so a disconnect that arrives without its connect makes the
     * count negative.
     */
    public synchronized void handle(UserDisconnectEvent event) {
        --currentValue;
    }

    public String toString() {
        return encryptedStrings[5] + maxConnections +
                encryptedStrings[6] + currentValue +
                '}';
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

    /**
     * Handles NamedRequest2 as a request handler, and listens to connect and disconnect events
     * through bind.
     */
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

    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encryptedStrings[7]);
        }
    }

    private void logServiceStarted() {
        if (logger.isLoggable(Level.INFO)) {
            // The start and stop messages are format strings filled with the context name.
            logger.log(Level.INFO, String.format(encryptedStrings[1], context.getName()));
        }

        if (logger.isLoggable(Level.CONFIG)) {
            logger.log(Level.CONFIG, toString());
        }
    }

    private void logServiceStopped() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(encryptedStrings[0], context.getName()));
        }
    }

    private void logServiceDisposed() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, encryptedStrings[4]);
        }
    }

    /**
     * XOR decoding of the obfuscated string constants.
     */

    private static char[] stringToChars(String aString) {
        char[] chars = aString.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6a;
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
                case 0 : chars[i] ^= 0x1f; break;
                case 1 : chars[i] ^= 0x3a; break;
                case 2 : chars[i] ^= 0x62; break;
                case 3 : chars[i] ^= 0x10; break;
                case 4 : chars[i] ^= 0x6a; break;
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
/* 6 */         decodeString(stringToChars("")),
/* 7 */         decodeString(stringToChars("")),
/* 8 */         decodeString(stringToChars(""))
         };
}
