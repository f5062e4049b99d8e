/*
 * Converts OffsetCommand2 objects to and from a name token followed by a decimal offset token. The
 * name, the prefix and the string passed to every token call come from a static array decoded at
 * class load. Write and read use that same string, so what write emits is what read expects.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongCodec2 implements Codec {

    private static final String[] strings = {
        decodeString(stringToChars("")), decodeString(stringToChars("")),
        decodeString(stringToChars("")) };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return OffsetCommand2.class;
    }

    public String getPrefix() {
        return strings[0];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream outputStream) throws IOException {
        OffsetCommand2 offsetCommand = (OffsetCommand2) command;
        FtpTokenIO.writeToken(getName(), strings[1], false, false, outputStream);
        // The offset is written in decimal by Long.toString, so an offset of 1024 becomes the
        // token 1024.
        FtpTokenIO.writeToken(Long.toString(offsetCommand.getOffset()), strings[1], false, true, outputStream);
    }

    public FtpCommand read(ConnectionContext2 connectionContext, InputStream inputStream) throws IOException {
        String name = FtpTokenIO.readToken(inputStream, false, strings[1]);
        // The name is compared case-insensitively; any other name makes read return null without
        // reading the offset token.
        if (getName().equalsIgnoreCase(name)) {
            // Long.parseLong throws NumberFormatException for a non-numeric, null or out-of-range
            // token, and that exception propagates out of read.
            long value = Long.parseLong(FtpTokenIO.readToken(inputStream, true, strings[1]));
            return new OffsetCommand2(connectionContext, value);
        }
        return null;
    }

    private static char[] stringToChars(String input) {
        char[] value = input.toCharArray();
        if (value.length < 2) {
            value[0] ^= 0x7F;
        }
        return value;
    }

    private static java.lang.String decodeString(char[] value) {
        for (int i = 0, len = value.length; i < len; i++) {
            value[i] ^= (i % 5 == 0) ? 19 : ((i % 5 == 1) ? 49 : ((i % 5 == 2) ? 68 : ((i % 5 == 3) ? 10 : 127)));
        }
        return new String(value).intern();
    }
}
