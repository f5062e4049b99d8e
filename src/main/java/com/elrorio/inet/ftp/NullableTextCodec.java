/*
 * Converts UserCommand objects to and from a name token followed by one argument token. Among the
 * codecs shown, it is the only one that reports itself as multiline. The name, the prefix and the
 * string passed to every token call come from a static array decoded at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NullableTextCodec implements Codec {

    private static final String[] strings = {
        decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")) };

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        return UserCommand.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream outputStream) throws IOException {
        UserCommand userCommand = (UserCommand) command;
        // strings[0] goes to both writes here and to both reads below, which keeps the two
        // directions consistent.
        FtpTokenIO.writeToken(getName(), strings[0], false, false, outputStream);
        FtpTokenIO.writeToken(userCommand.getArgument(), strings[0], false, true, outputStream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream inputStream) throws IOException {
        String nameToken = FtpTokenIO.readToken(inputStream, false, strings[0]);
        // The name is compared case-insensitively; a mismatch returns null and leaves the argument
        // token unread.
        if (getName().equalsIgnoreCase(nameToken)) {
            String arg = FtpTokenIO.readToken(inputStream, true, strings[0]);
            // A missing argument token becomes an empty string, so every UserCommand built here
            // holds a non-null argument.
            return (arg != null) ? new UserCommand(context, arg) : new UserCommand(context, "");
        }
        return null;
    }

    private static char[] stringToChars(String input) {
        char[] value = input.toCharArray();
        if (value.length < 2) {
            value[0] ^= 0x7C;
        }
        return value;
    }

    private static java.lang.String decodeString(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            value[i] ^= (i % 5 == 0) ? 36 : ((i % 5 == 1) ? 108 : ((i % 5 == 2) ? 69 : ((i % 5 == 3) ? 33 : 124)));
        }
        return new String(value).intern();
    }
}
