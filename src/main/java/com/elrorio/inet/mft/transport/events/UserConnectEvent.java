/*
 * Reports a new user connection as an event: the constructor derives the local and remote
 * TransportAddress pairs from the Connection for AbstractTransportEvent and keeps the connection
 * and its type label. toString joins labels, both fields and the inherited description, and accept
 * routes the event to the nested Handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

/**
 * Event generated when a user connects.
 *
 * @see AbstractTransportEvent
 */
public class UserConnectEvent extends AbstractTransportEvent {

    private final Connection connection;

    private final String connectionType;

    /**
     * Built once at class initialization; index 0 serves getHelp and indices 1 to 3 frame the
     * values in toString.
     */
    private static final String[] labels = {decode(""), decode(""), decode(""),
            decode("")};

    public static Resources getHelp() {
        return new Resources(labels[0]);
    }

    public UserConnectEvent(EventContext context, Connection connection, String connectionType) {

        // Both addresses are read from the connection before anything is stored, so a null
        // connection fails here with NullPointerException.
        super(context, new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
                new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));

        this.connection = connection;
        this.connectionType = connectionType;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getConnectionType() {
        return connectionType;
    }

    @Override
    public String toString() {

        // Yields labels[1], connection, labels[2], type, a quote, labels[3], then the base class's
        // toString; a null connection or type appears as "null".
        String text = labels[1] + connection + labels[2] + connectionType + '\'' +
                labels[3] + super.toString();

        return text;
    }

    /**
     * The cast picks handle(UserConnectEvent); other handler types fail with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {

        ((Handler) handler).handle(this);
    }

    // Decodes an obfuscated string literal.
    private static String decode(String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length < 2) {

            chars[0] ^= 0x20;
        }

        // The index modulo 5 picks one of five XOR keys, so index 0 and index 5 both use 99.
        for (int i = 0, length = chars.length; i < length; i++) {

            switch (i % 5) {
                case 0:

                    chars[i] ^= 99;
                    break;
                case 1:

                    chars[i] ^= 112;
                    break;
                case 2:

                    chars[i] ^= 43;
                    break;
                case 3:

                    chars[i] ^= 70;
                    break;
                default:

                    chars[i] ^= 32;
                    break;
            }
        }

        return new String(chars).intern();
    }


    public interface Handler extends EventHandler {

        void handle(UserConnectEvent event);
    }
}
