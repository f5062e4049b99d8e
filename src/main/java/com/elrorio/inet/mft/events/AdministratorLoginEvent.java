/*
 * Holds one administrator login attempt as an immutable event: the server and client transport
 * addresses, the Administrator and whether the login succeeded. The getters flatten the addresses
 * into host and port values and the administrator into name, username and enabled state. Handlers
 * receive the event through accept, which calls Handler.handle with this event and the given
 * EventContext. Text for toString and getHelp comes from a static label table that is filled when
 * the class is initialized.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.Administrator;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.net.TransportAddress;

public class AdministratorLoginEvent extends DomainEventBase implements Event<AdministratorLoginEvent.Handler> {

    private final TransportAddress serverAddress;
    private final TransportAddress clientAddress;
    private final Administrator administrator;
    private final boolean success;

    public static Resources getHelp() {
        // Each call wraps label entry 0 in a new Resources object; the table is filled during
        // class initialization, so the entry exists before this static method can run.
        return new Resources(strings[0x0]);
    }

    public AdministratorLoginEvent(TransportAddress serverAddress, TransportAddress clientAddress, Administrator administrator, boolean success) {
        // The base class gets an empty name here, while the other DomainEventBase events shown
        // take a name from their caller; each reference argument then goes through Assert.notNull
        // before it is stored.
        super("");
        Assert.notNull(serverAddress);
        this.serverAddress = serverAddress;
        Assert.notNull(clientAddress);
        this.clientAddress = clientAddress;
        Assert.notNull(administrator);
        this.administrator = administrator;
        this.success = success;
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

    public Administrator getAdministrator() {
        return administrator;
    }

    public String getAdministratorName() {
        return administrator.getName();
    }

    public String getAdministratorUsername() {
        return administrator.getUsername();
    }

    public boolean isAdministratorEnabled() {
        return administrator.isEnabled();
    }

    public boolean isSuccess() {
        return success;
    }


    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public String toString() {
        // Labels are read out of index order (5, 4, 2, 1, 3), so each index stays paired with the
        // field that follows it; the base class text ends the string.
        return strings[0x5] + serverAddress + strings[0x4] + clientAddress + strings[0x2] + administrator + strings[0x1] + success + strings[0x3] + super.toString();
    }

    // XOR-decodes an obfuscated literal with a rotating five-character key
    private static String decodeString(char[] stringChars) {
        char[] cipher = {'X', 'E', 'A', '7', 'B'};
        int length = stringChars.length;
        // Character i is XORed with key i % 5, so position 5 reuses key 0 and position 7 uses key
        // 2; the caller's array is overwritten in place.
        for (int i = 0x0; length > i; i++) {
            int index = i % 0x5;
            char[] cipherText = cipher;
            char[] plainText = stringChars;
            int key = cipherText[index];
            int textChar = plainText[i];
            textChar ^= key;
            plainText[i] = (char) textChar;
        }
        // Interning makes equal decoded labels share one String instance.
        return new String(stringChars).intern();
    }

    private static char[] stringToChars(String stringValue) {
        char[] stringChars = stringValue.toCharArray();
        if (stringChars.length < 0x2)
            stringChars[0] = (char) ((int) stringChars[0] ^ 0x42);
        return stringChars;
    }

    public interface Handler extends Event.EventHandler {
        void handle(AdministratorLoginEvent event, EventContext context);
    }

    private static final String[] strings = {decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars(""))};

}
