/*
 * Encodes RenameRequest commands to a stream and decodes them back as single-line commands. write
 * emits the name token, then an optional first value and the second value, all separated by
 * strings[1]. read checks the name case-insensitively and returns null when it does not match;
 * otherwise it reads up to two quoted values and builds a RenameRequest. Absent values are
 * replaced by EMPTY.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairCommandCodec implements Codec {

    /**
     * Used both to default absent values in read and in a prefix test on the first value.
     */
    private static final String EMPTY = "";

    private static final String[] strings = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))};

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        return RenameRequest.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    /**
     * The cast fails for any command that is not a RenameRequest. The name token and the values
     * are written with different flag pairs, (false, false) against (false, true).
     */
    public void write(FtpCommand command, OutputStream stream) throws IOException {
        RenameRequest renameRequest = (RenameRequest) command;
        FtpTokenIO.writeToken(getName(), strings[1], false, false, stream);
        String firstValue = renameRequest.getFirstValue();
        // The first value is written only when StringTools.isValidString accepts it, while the
        // second value is always written.
        if (StringTools.isValidString(firstValue))
            FtpTokenIO.writeToken(EMPTY + firstValue, strings[1], false, true, stream);
        FtpTokenIO.writeToken(renameRequest.getSecondValue(), strings[1], false, true, stream);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream stream) throws IOException {
        // Matching ignores case; a mismatch returns null without building a command.
        if (!getName().equalsIgnoreCase(FtpTokenIO.readToken(stream, false, strings[1])))
            return null;

        // Both values go through readQuotedToken, and either may come back null.
        String first = FtpTokenIO.readQuotedToken(stream, strings[1]);
        String second = FtpTokenIO.readQuotedToken(stream, strings[1]);

        // If first is non-null and passes the startsWith(EMPTY) test, the constructor receives
        // second (or EMPTY when it is null) and then first, which swaps the order they were read
        // in; otherwise it receives first (or EMPTY) and then EMPTY.
        return first != null && first.startsWith(EMPTY)?new RenameRequest(context, second != null?second:EMPTY, first):new RenameRequest(context, first != null?first:EMPTY, EMPTY);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only one-character inputs are XOR-masked here before decodeString runs.
        if (chars.length < 2) {
            chars[0] ^= (char)0x5e;
        }
        return chars;
    }

    // Decodes the XOR-masked string constants.
    private static String decodeString(char[] chars) {
        int len = chars.length;char[] chars_ = chars;
        for (int ix = 0;len > ix;++ix) {
            // The five keys cycle by index modulo 5; index 3 and index 8 both use 45.
            chars_[ix] = (char)(chars_[ix] ^ (ix % 5 == 0?117:
                                              ix % 5 == 1?95:
                                              ix % 5 == 2?94:
                                              ix % 5 == 3?45:94));
        }
        return new String(chars_).intern();
    }
}
