/*
 * Models an FTP command that carries one string argument, checked on construction and never
 * changed. Its name and the text written before the argument come from a static array built at
 * class load by XOR-ing each character. accept dispatches the command to a DataEventHandler4.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgCommand extends FtpCommand {

    private final String value;

    public ArgCommand(ConnectionContext2 connectionContext, String value) {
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
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The argument follows the fixed prefix with nothing in between, so argument x yields
        // strings[1] followed by x.
        return strings[1] + value;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DataEventHandler4) eventHandler).onArgCommand(this);
    }

    private static char[] stringToChars(String input) {
        char[] value = input.toCharArray();
        if (value.length < 2) {
            value[0] ^= 0x4B;
        }
        return value;
    }

    private static java.lang.String decodeString(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            value[i] ^= (i % 5 == 0) ? 13 : ((i % 5 == 1) ? 63 : ((i % 5 == 2) ? 45 : ((i % 5 == 3) ? 60 : 75)));
        }
        return new String(value).intern();
    }
}
