package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AbortCodec implements Codec {

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return NoOperationRequest.class;
    }

    public String getPrefix() {
        return strings[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream stream) throws IOException {
        Assert.areEqual(command.getClass(), getClass(), strings[3]);
        FtpTokenIO.writeToken(getName(), strings[1], false, false, stream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream stream) throws IOException {
        if (!FtpTokenIO.readToken(stream, false, strings[1]).equalsIgnoreCase(getName()))
            return null;

        return new NoOperationRequest(context);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= (char)0x54;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] chars) {
        int len = chars.length;char[] chars_ = chars;
        for (int ix = 0;len > ix;++ix) {
            chars_[ix] = (char)(chars_[ix] ^ (ix % 5 == 0?4:
                                              ix % 5 == 1?42:
                                              ix % 5 == 2?11:
                                              ix % 5 == 3?56:84));
        }
        return new String(chars_).intern();
    }
}
