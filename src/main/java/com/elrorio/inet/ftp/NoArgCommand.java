/*
 * Models a parameterless FTP command whose fixed name is decoded once at class load and shared by
 * every instance; accept dispatches it to a NoArgCommandHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommand extends FtpCommand {

    private static final String name = decodeString(stringToChars(""));

    public NoArgCommand(ConnectionContext2 connectionContext) {
        super(connectionContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((NoArgCommandHandler) eventHandler).handle(this);
    }

    private static char[] stringToChars(String input) {
        char[] value = input.toCharArray();
        if (value.length < 2) {
            value[0] ^= 9;
        }
        return value;
    }

    private static java.lang.String decodeString(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            // Each character is XOR-ed with one of five constants chosen by i % 5, so positions 0
            // and 5 use the same constant; the result is interned.
            value[i] ^= (i % 5 == 0) ? 52 : ((i % 5 == 1) ? 74 : ((i % 5 == 2) ? 120 : ((i % 5 == 3) ? 22 : 9)));
        }
        return new String(value).intern();
    }
}
