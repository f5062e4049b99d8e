/*
 * Announces that a service has started, recording its name, server IP, port and a success flag on
 * top of AbstractDomainEvent's context. A second constructor unpacks a TransportAddress and
 * delegates, so both paths go through the same null check on the service name; accept routes the
 * event to the nested Handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

/**
 * Event generated when a service is started.
 *
 * @see AbstractDomainEvent
 */
public final class ServiceStartEvent extends AbstractDomainEvent {

    private final String service;

    private final String serverIP;

    private final int serverPort;

    /**
     * Outcome of the start as supplied by the caller, so a failed start is reported through this
     * same event type.
     */
    private final boolean success;

    private final static String helpText = decode("");

    public static Resources getHelp() {

        return new Resources(helpText);
    }

    public ServiceStartEvent(EventContext context, String service, String serverIP, int serverPort, boolean success) {

        super(context);

        // Only the service name is checked; a null serverIP or any port value is stored as given.
        Assert.notNull(service);

        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.success = success;
    }

    public ServiceStartEvent(EventContext context, String protocol, TransportAddress address, boolean success) {
        // The protocol argument becomes the service name, and address must be non-null because its
        // host and port are read before delegation.
        this(context, protocol, address.getHost(), address.getPort(), success);
    }

    public String getService() {

        return service;
    }

    public String getServerIP() {

        return serverIP;
    }

    public int getServerPort() {

        return serverPort;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The cast picks handle(ServiceStartEvent); a handler without this Handler throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {

        ((Handler) handler).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length < 2) {

            chars[0] ^= 0x38;
        }

        // Rotates through five XOR keys by index modulo 5, so index 1 uses 117 and index 6 uses it
        // again.
        for (int i = 0, length = chars.length; i < length; i++) {

            switch (i % 5) {
                case 0:

                    chars[i] ^= 55;
                    break;
                case 1:

                    chars[i] ^= 117;
                    break;
                case 2:

                    chars[i] ^= 112;
                    break;
                case 3:

                    chars[i] ^= 88;
                    break;
                default:

                    chars[i] ^= 56;
                    break;
            }
        }

        return new String(chars).intern();
    }


    public interface Handler extends EventHandler {

        void handle(ServiceStartEvent event);
    }
}
