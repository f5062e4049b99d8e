/*
 * Records that an administrator was deleted, together with the server and client transport
 * addresses and a separate username, for handlers implementing the nested Handler interface. The
 * constructor stores four required values, and the getters return them or read the name, username
 * and enabled flag from the removed Administrator. accept passes the event and its EventContext to
 * the handler. toString and getHelp use the messages array, which the static initializer fills
 * once at class load through toXorChars and decodeString.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class AdministratorDeletedEvent extends DomainEventBase implements Event<AdministratorDeletedEvent.Handler> {

    /**
     * Read through getServerHost and getServerPort, which split it into host and port.
     */
    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;
    /**
     * Kept apart from the removed administrator's username, which getAdministratorUsername reads
     * from the Administrator object.
     */
    private final String username;
    private final Administrator administrator;

    public interface Handler extends Event.EventHandler {
        void handle(AdministratorDeletedEvent event, EventContext ctx);
    }

    public AdministratorDeletedEvent(TransportAddress serverAddress, TransportAddress clientAddress,
                                     String username, Administrator administrator) {
        // Each argument passes through Assert.notNull before it is stored, and the getters
        // dereference the fields without further checks.
        super("");
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;
        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(administrator);
        this.administrator = administrator;
    }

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

    public String getUsername() {
        return username;
    }

    public Administrator getAdministrator() {
        return administrator;
    }

    public String getAdministratorName() {
        return administrator.getName();
    }

    public String getAdministratorUsername() {
        return administrator.getUsername();
    }

    /**
     * Reports the enabled flag the administrator held at the time the event was built from it.
     */
    public boolean isAdministratorEnabled() {
        return administrator.isEnabled();
    }

    /**
     * The Event type parameter fixes the handler type, so no cast is needed, and the context is
     * passed along rather than kept by the event.
     */
    public void accept(Handler handler, EventContext ctx) {
        handler.handle(this, ctx);
    }

    @Override
    public String toString() {
        // Places decoded fragments between the fields in index order 1, 3, 2, 5, 4, with an
        // apostrophe after the username and the base class string last.
        return messages[1] + this.serverAddress + messages[3] + this.clientAddress
                + messages[2] + this.username + '\'' + messages[5] + this.administrator + messages[4]
                + super.toString();
    }

    /**
     * Six slots filled once in the static initializer: slots 1 to 5 feed toString and slot 0 feeds
     * getHelp.
     */
    private static final String[] messages;

    static {
        messages = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars(""))};
    }

    public static Resources getHelp() {
        return new Resources(messages[0]);
    }

    // strings shorter than two characters get an extra XOR on their first character
    private static char[] toXorChars(String s) {
        // Works on a fresh char array; inputs under two characters get their first character XORed
        // with the same value decodeString uses at position 4.
        final char[] chars = s.toCharArray();
        if (2 > chars.length) {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int xorIdx = 0;
        // Each character is XORed in place with the key chosen by its index modulo 5, so character
        // 7 uses the same key as character 2; the decoded string is interned.
        for (int i = 0, len = chars.length; len > i; ++i) {
            switch (i % 5) {
                case 0:
                    xorIdx = 30;
                    break;
                case 1:
                    xorIdx = 114;
                    break;
                case 2:
                    xorIdx = 124;
                    break;
                case 3:
                    xorIdx = 123;
                    break;
                default:
                    xorIdx = 36;
            }
            chars[i] = (char) (chars[i] ^ xorIdx);
        }
        return new String(chars).intern();
    }
}
