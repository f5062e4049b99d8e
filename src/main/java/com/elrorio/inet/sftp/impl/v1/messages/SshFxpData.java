/*
 * Represents the SFTP data message, an SshFxp carrying a block of bytes for a request id. The
 * array is stored as passed and returned by getData without copying. getParametersString reports
 * the id, the full byte count and a hex dump of leading bytes whose length adjustSize decides.
 * accept hands the message to a Handler by casting.
 */
package com.elrorio.inet.sftp.impl.v1.messages;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.sftp.impl.SshFxp;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * SshFxpData message representation.
 *
 */
public class SshFxpData extends SshFxp {
    /**
     * Held by reference, so changes the caller makes to the array after construction show through
     * getData.
     */
    private final byte[] data;

    public SshFxpData(ConnectionContext2 job, long id, byte[] data) {
        super(job, id);

        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {

        StringBuffer b = new StringBuffer(128);
        b.append(strings[4]).append(id);
        // The full length is reported separately from the dump, whose length comes from
        // adjustSize.
        b.append(strings[3]).append(data.length);
        // Dumps from offset 0 for adjustSize(data.length) bytes.
        b.append(strings[2]).append(HexFormat.formatData(data, 0, adjustSize(data.length)));
        b.append(strings[1]);
        return b.toString();
    }

    /**
     * The handler passed in must implement SshFxpData.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 57);
        }

        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 91);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 85);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 20);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 5);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 57);
                    break;
            }
        }
        return (new String(chars)).intern();
    }

    /**
     * Five labels built at class load. Index 0 is the message name; indexes 4, 3 and 2 prefix the
     * id, length and dump; index 1 closes the text.
     */
    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};

    public interface Handler extends EventHandler {
        void handle(SshFxpData message);
    }

}
