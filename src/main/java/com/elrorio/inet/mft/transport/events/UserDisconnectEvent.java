/*
 * Reports a user disconnection as an event, deriving local and remote addresses from the
 * Connection for AbstractTransportEvent and keeping the connection, its type label and a reason.
 * toString combines labels, these fields and the inherited description, and accept routes the
 * event to the nested Handler.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

/**
 * Event generated when a user disconnects.
 *
 * @see AbstractTransportEvent
 */
public class UserDisconnectEvent extends AbstractTransportEvent {

    private final Connection connection;

    private final String connectionType;

    private final String reason;

    /**
     * Unlike UserConnectEvent, index 4 here is the help text, and toString uses the others in the
     * order 0, 2, 3, 1.
     */
    private static final String[] labels = {decode(""), decode(""), decode(""),
            decode(""), decode("")};

    public static Resources getHelp() {
        return new Resources(labels[4]);
    }

    public UserDisconnectEvent(EventContext context, Connection connection, String connectionType,
                               String reason) {

        // A null connection fails here with NullPointerException, since its addresses and ports
        // are read while building the arguments to super.
        super(context, new TransportAddress(connection.getLocalAddress(), connection.getLocalPort()),
                new TransportAddress(connection.getRemoteAddress(), connection.getRemotePort()));

        this.connectionType = connectionType;
        this.connection = connection;
        this.reason = reason;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {

        // Produces labels[0], connection, labels[2], type, a quote, labels[3], reason, a quote,
        // labels[1], then super.toString(); null values print as "null".
        String text = labels[0] + connection + labels[2] + connectionType + '\'' +
                labels[3] + reason + '\'' + labels[1] + super.toString();

        return text;
    }

    /**
     * The cast selects handle(UserDisconnectEvent); another handler type throws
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

            chars[0] ^= 0x48;
        }

        // The XOR key comes from the index modulo 5, so index 2 and index 7 both use 69; a second
        // identical pass cancels the first.
        for (int i = 0, length = chars.length; i < length; i++) {

            switch (i % 5) {
                case 0:

                    chars[i] ^= 3;
                    break;
                case 1:

                    chars[i] ^= 95;
                    break;
                case 2:

                    chars[i] ^= 69;
                    break;
                case 3:

                    chars[i] ^= 43;
                    break;
                default:

                    chars[i] ^= 72;
                    break;
            }
        }

        return new String(chars).intern();
    }


    public interface Handler extends EventHandler {

        void handle(UserDisconnectEvent event);
    }
}
