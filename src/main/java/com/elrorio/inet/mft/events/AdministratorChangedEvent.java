/*
 * Describes an administrator modification as a before-and-after pair, together with the server and
 * client transport addresses and a separate username. The constructor requires all five values,
 * and the getters expose them. Several methods compare the two Administrator objects field by
 * field: name, password hash and enabled flag. accept passes the event and its EventContext to a
 * handler implementing the nested Handler interface. toString and getHelp draw on a seven-slot
 * messages array that is decoded once at class load.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class AdministratorChangedEvent extends DomainEventBase implements Event<AdministratorChangedEvent.Handler> {

    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;
    private final String username;
    /**
     * State before the change; getAdministratorUsername reads only from this object.
     */
    private final Administrator oldAdministrator;
    /**
     * State after the change; it is compared against the old administrator by the changed-field
     * queries.
     */
    private final Administrator newAdministrator;

    public interface Handler extends Event.EventHandler {
        void handle(AdministratorChangedEvent event, EventContext ctx);
    }

    public AdministratorChangedEvent(TransportAddress serverAddress, TransportAddress clientAddress, String username,
                                     Administrator oldAdministrator, Administrator newAdministrator) {
        super("");
        // Every argument, both administrators included, goes through Assert.notNull before being
        // stored, so the comparison methods dereference both fields directly.
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;
        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;
        Assert.notNull(username);
        this.username = username;
        Assert.notNull(oldAdministrator);
        this.oldAdministrator = oldAdministrator;
        Assert.notNull(newAdministrator);
        this.newAdministrator = newAdministrator;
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

    public Administrator getOldAdministrator() {
        return oldAdministrator;
    }

    public Administrator getNewAdministrator() {
        return newAdministrator;
    }

    public String getOldAdministratorName() {
        return oldAdministrator.getName();
    }

    public String getNewAdministratorName() {
        return newAdministrator.getName();
    }

    public boolean isAdministratorNameChanged() {
        // Uses String.equals, so a difference only in letter case, such as "Admin" against
        // "admin", is reported as a change.
        return !oldAdministrator.getName().equals(newAdministrator.getName());
    }

    public String getAdministratorUsername() {
        // The username is taken from the old administrator, and the new one's username is not
        // consulted.
        return oldAdministrator.getUsername();
    }

    public boolean isAdministratorPasswordChanged() {
        // Compares the stored hash strings rather than passwords, so the result is true whenever
        // the two hash values differ.
        return !oldAdministrator.getPasswordHash().equals(newAdministrator.getPasswordHash());
    }

    public boolean isOldAdministratorEnabled() {
        return oldAdministrator.isEnabled();
    }

    public boolean isNewAdministratorEnabled() {
        return newAdministrator.isEnabled();
    }

    public boolean isAdministratorEnabledChanged() {
        // True when the enabled flag went from on to off or from off to on; the individual values
        // come from isOldAdministratorEnabled and isNewAdministratorEnabled.
        return oldAdministrator.isEnabled() != newAdministrator.isEnabled();
    }

    /**
     * The Event type parameter fixes the handler type, so no cast is needed, and the context is
     * handed on rather than stored.
     */
    public void accept(Handler handler, EventContext ctx) {
        handler.handle(this, ctx);
    }

    @Override
    public String toString() {
        final String result;
        // Places decoded fragments between the fields in index order 2, 1, 0, 5, 4, 3, with an
        // apostrophe after the username, the old administrator before the new one, and the base
        // class string last.
        result = messages[2] + this.serverAddress + messages[1] + this.clientAddress
                + messages[0] + this.username + '\'' + messages[5] + this.oldAdministrator + messages[4]
                + this.newAdministrator + messages[3] + super.toString();
        if (AbstractEvent.flipped) {
            DomainEventBase.counter = DomainEventBase.counter + 1;
        }
        return result;
    }

    /**
     * Seven slots filled once in the static initializer: slots 0 to 5 are used by toString and
     * slot 6 by getHelp.
     */
    private static final String[] messages;

    static {
        messages = new String[]{decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars(""))};
    }

    public static Resources getHelp() {
        return new Resources(messages[6]);
    }

    // strings shorter than two characters get an extra XOR on their first character
    private static char[] toXorChars(String s) {
        // Works on a fresh char array; inputs under two characters get their first character XORed
        // with the same value decodeString uses at position 4.
        final char[] chars = s.toCharArray();
        if (2 > chars.length) {
            chars[0] ^= 0x59;
        }
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] chars) {
        int xorIdx = 0;
        // Each character is XORed in place with the key chosen by its index modulo 5, so positions
        // 0, 5 and 10 share one key; the result is interned so that equal decoded strings share
        // one instance.
        for (int i = 0, len = chars.length; len > i; ++i) {
            switch (i % 5) {
                case 0:
                    xorIdx = 50;
                    break;
                case 1:
                    xorIdx = 111;
                    break;
                case 2:
                    xorIdx = 113;
                    break;
                case 3:
                    xorIdx = 80;
                    break;
                default:
                    xorIdx = 89;
            }
            chars[i] = (char) (chars[i] ^ xorIdx);
        }
        return new String(chars).intern();
    }
}
