/*
 * Carries an array of domain names between management peers. accept passes the message and its
 * connection to Handler.handle, giving the receiver a method typed for this message. The array is
 * null-checked in the one-argument constructor and setNames, while the no-argument constructor
 * leaves it null. toString formats the array with ArrayTools between one text decoded once at
 * class load and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;

public class DomainNamesMessage implements Message<DomainNamesMessage.Handler> {
    private String names[];
    /**
     * Decoded once at class initialisation through toKeyChars and decodeLiteral.
     */
    private static final String literal = decodeLiteral(toKeyChars(""));

    public DomainNamesMessage(final String names[]) {
        Assert.notNull(names);
        // Keeps the caller's array itself, so changes the caller makes to its elements show
        // through getNames.
        this.names = names;
    }

    public DomainNamesMessage() {
    }

    public void accept(final DomainNamesMessage.Handler handler, final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(final String names[]) {
        Assert.notNull(names);
        this.names = names;
    }

    @Override
    public String toString() {
        return literal + ArrayTools.toString(names) + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0x42);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiteral(char chars[])
    {
        // Works on the array it receives, since buffer aliases it. Position j uses key j % 5;
        // index 12 gives k = 2. Interning lets equal decoded texts share one String.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? 'B' : 'q' : '?' : 'R' : '0'));
        }
        return (new String(buffer)).intern();
    }

    /**
     * Target of accept; one typed method per message class.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DomainNamesMessage domainnamesmessage, ManagementConnection managementConnection);
    }

}
