/*
 * Models an FTP command with one string argument, checked by Assert.isValidString on construction.
 * Its name and the text placed before the argument come from a static array decoded at class load.
 * accept dispatches the command to a DirectoryEventHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueCommand extends FtpCommand {

    private final String value;

    public ValueCommand(ConnectionContext2 connectionContext, String value) {
        super(connectionContext);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    private static final String[] strings = {
        decodeString(stringToChars("")), decodeString(stringToChars("")) };

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The argument follows the fixed prefix directly, so argument x yields strings[0] followed
        // by x.
        return strings[0] + value;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryEventHandler) eventHandler).onValueCommand(this);
    }

    private static char[] stringToChars(String input) {
        char[] value = input.toCharArray();
        if (value.length < 2) {
            // Only inputs shorter than two characters get this extra XOR on their first character;
            // decodeString then XORs every position, that one included.
            value[0] ^= 7;
        }
        return value;
    }

    private static java.lang.String decodeString(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            value[i] ^= (i % 5 == 0) ? 44 : ((i % 5 == 1) ? 56 : ((i % 5 == 2) ? 61 : ((i % 5 == 3) ? 8 : 7)));
        }
        return new String(value).intern();
    }
}
