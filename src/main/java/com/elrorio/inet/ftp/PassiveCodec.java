/*
 * Turns a ModificationTimeRequest into three tokens, its name, a formatted date and a path, and
 * back, through FtpTokenIO. The name (messages[0]), the prefix (messages[4]), the string passed
 * where other codecs pass ENCODING (messages[3]) and two date patterns (messages[2], messages[1])
 * are XOR-decoded once at class load. read tries the first pattern, then the second. When both
 * fail it builds the request with a null date, so an unreadable date does not stop the command
 * from being read.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PassiveCodec implements Codec {

    private static final String[] messages = {unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")), unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars(""))};

    public String getName() {
        return messages[0];
    }

    public Class getType() {
        return ModificationTimeRequest.class;
    }

    public String getPrefix() {
        return messages[4];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(FtpCommand command, OutputStream out) throws IOException {
        ModificationTimeRequest request = (ModificationTimeRequest)command;
        FtpTokenIO.writeToken(getName(), messages[3], false, false, out);
        FtpTokenIO.writeToken(request.getFormattedDate(), messages[3], false, true, out);
        // The path goes last, matching read, which takes the date token before the path.
        FtpTokenIO.writeToken(request.getPath(), messages[3], false, true, out);
    }

    public FtpCommand read(ConnectionContext2 context, InputStream in) throws IOException {
        String name = FtpTokenIO.readToken(in, false, messages[3]);
        if (!getName().equalsIgnoreCase(name)) {
            return null;
        }
        String raw = FtpTokenIO.readToken(in, false, messages[3]);
        Date date = parseDate(raw);
        String path = FtpTokenIO.readToken(in, true, messages[3]);
        return new ModificationTimeRequest(context, date, path);
    }

    private Date parseDate(String raw) throws IOException {
        try {
            // A new SimpleDateFormat is built on each call, with the default locale and time zone
            // since none is set; the fallback pattern is tried only after a ParseException.
            SimpleDateFormat formatter = new SimpleDateFormat(messages[2]);
            return formatter.parse(raw);
        } catch (ParseException e) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(messages[1]);
                return formatter.parse(raw);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    private static char[] toMaskedChars(String raw) {
        char[] result = raw.toCharArray();
        if (result.length < 2) {
            result[0] = (char)(result[0] ^ 88);
        }
        return result;
    }

    // Decodes a string stored XOR-masked with a five-value key
    private static String unmaskString(char[] masked) {
        // new String and toCharArray each copy the chars, so the array passed in is left as it
        // was.
        String raw = new String(masked).intern();
        char[] chars = raw.toCharArray();
        // Masks repeat every five positions: index 0 uses 78, index 4 uses 88 and index 5 uses 78
        // again.
        for (int i = 0, I = chars.length; i < I; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;

                case 1:
                    mask = 74;
                    break;

                case 2:
                    mask = 75;
                    break;

                case 3:
                    mask = 25;
                    break;

                default:
                    mask = 88;
            }
            int val = chars[i] ^ mask;
            chars[i] = (char)val;
        }
        return new String(chars).intern();
    }
}
