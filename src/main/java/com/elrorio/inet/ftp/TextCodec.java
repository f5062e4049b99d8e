/*
 * Converts UpperCaseCommand2 objects to and from a name token followed by one argument token, and
 * reports itself as not multiline. Unlike NullableTextCodec, read passes the argument token to the
 * command exactly as returned, without replacing a missing one. The name, the prefix and the
 * string given to every token call come from a static array decoded at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCodec implements Codec {

    private static final String[] strings = {
        decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")) };

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        return UpperCaseCommand2.class;
    }

    public String getPrefix() {
        return strings[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream outputStream) throws IOException {
        UpperCaseCommand2 upperCaseCommand = (UpperCaseCommand2) command;
        // strings[2] goes to both writes here and to both reads below, which keeps the two
        // directions consistent.
        FtpTokenIO.writeToken(getName(), strings[2], false, false, outputStream);
        FtpTokenIO.writeToken(upperCaseCommand.getArgument(), strings[2], false, true, outputStream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream inputStream) throws IOException {
        String nameToken = FtpTokenIO.readToken(inputStream, false, strings[2]);
        // The name is matched case-insensitively; any other name makes read return null without
        // touching the argument token.
        if (getName().equalsIgnoreCase(nameToken)) {
            String arg = FtpTokenIO.readToken(inputStream, true, strings[2]);
            return new UpperCaseCommand2(context, arg);
        }
        return null;
    }

    private static char[] stringToChars(String input) {
        char[] value = input.toCharArray();
        if (value.length < 2) {
            value[0] ^= 0x4A;
        }
        return value;
    }

    private static java.lang.String decodeString(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            value[i] ^= (i % 5 == 0) ? 28 : ((i % 5 == 1) ? 9 : ((i % 5 == 2) ? 83 : ((i % 5 == 3) ? 31 : 74)));
        }
        return new String(value).intern();
    }
}
