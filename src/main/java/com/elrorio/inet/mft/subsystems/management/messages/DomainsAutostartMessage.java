/*
 * Carries a DomainsAutoStart object between management peers. accept calls Handler.handle with
 * this message and the connection, so the value reaches a handler method typed for this message.
 * The value is null-checked in the one-argument constructor and setAutostart, while the
 * no-argument constructor leaves it null. toString prefixes the value's own string form with one
 * text decoded once at class load and closes it with a brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DomainsAutoStart;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class DomainsAutostartMessage
    implements Message<DomainsAutostartMessage.Handler>
{

    private DomainsAutoStart autostart;

    /**
     * Decoded once during class initialisation through toKeyChars and then decodeLiteral, then
     * reused by every toString call.
     */
    private static final String literal = decodeLiteral(toKeyChars(""));

    public DomainsAutostartMessage(final DomainsAutoStart autostart) {
        Assert.notNull(autostart);
        // Keeps the reference itself, so the message and the caller share one DomainsAutoStart
        // object.
        this.autostart = autostart;
    }

    /**
     * The field stays null until setAutostart is called, and getAutostart returns null meanwhile.
     */
    public DomainsAutostartMessage() {
    }

    public void accept(final DomainsAutostartMessage.Handler handler, final ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public DomainsAutoStart getAutostart() {
        return autostart;
    }

    public void setAutostart(final DomainsAutoStart autostart) {
        Assert.notNull(autostart);
        this.autostart = autostart;
    }

    @Override
    public String toString() {
        return literal + autostart + '}';
    }

    // Single-character literals get an extra XOR on their only character
    private static char[] toKeyChars(String text)
    {
        char chars[] = text.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)((short)chars[0] ^ 0x6b);
        }
        return chars;
    }

    // XOR-decodes the characters with a key cycling over five values
    private static String decodeLiteral(char chars[])
    {
        // Overwrites the array passed in, since buffer aliases it. Position j takes key j % 5, so
        // index 10 gives k = 0 and reuses the first key. Interning lets equal decoded texts share
        // one String.
        int i = chars.length;
        char buffer[] = chars;
        for (int j = 0; i > j; j++)
        {
            int k = j % 5;
            buffer[j] = (char)(buffer[j] ^ ((k != 0) ? (k != 1) ? (k != 2) ? (k != 3) ? 'k' : '0' : 'A' : '3' : 'Q'));
        }
        return (new String(buffer)).intern();
    }

    /**
     * Invoked from accept; implementations receive the typed message and its connection.
     */
    public static interface Handler extends Message.HandlerBase {
        void handle(DomainsAutostartMessage domainsautostartmessage, ManagementConnection managementConnection);
    }

}
