/*
 * Models a name-list packet of type 104 that carries an ordered list of SftpName entries. readFrom
 * reads a 32-bit id, then a 32-bit count, then that many entries, and builds the packet from the
 * collected list. writeTo writes the base part, the entry count and each entry in list order,
 * mirroring that layout. The constructor fills a private list once, and getNames hands the entries
 * out as a fresh array.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SshFxpName
    extends SftpPacket {

    public static final int TYPE = 104;
    /**
     * A raw list of SftpName objects; the casts in getNames and writeTo depend on nothing else
     * being added to it.
     */
    private final List entries = new ArrayList();

    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException {
        long id = SshUint32.readLongFrom(in);
        List list = new ArrayList();
        // If the count is zero or a negative int, the loop body never runs and the packet ends up
        // with no entries.
        int count = SshUint32.readIntFrom(in);

        for (int i = 0; i < count; i++) {
            SftpName name = SftpName.readFrom(in, charset);
            list.add(name);
        }

        SshFxpName packet = new SshFxpName(list);
        packet.setId(id);
        return packet;
    }

    public SshFxpName(List names) {
        super(TYPE);
        Assert.notNull(names);
        // The caller's list is copied into this packet's own list, so later adds or removes on it
        // don't reach this packet.
        entries.addAll(names);
    }

    public SftpName[] getNames() {
        // Returns a new array on each call, in stored order; two stored entries give an array of
        // length 2.
        return (SftpName[]) entries.toArray(new SftpName[0]);
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException {
        super.writeTo(out, charset);
        // The count goes before the entries so that readFrom knows how many entries to parse.
        SshUint32 count = new SshUint32(entries.size());
        count.writeTo(out);

        for (int i = 0; i < entries.size(); i++) {
            SftpName name = (SftpName) entries.get(i);
            name.writeTo(out, charset);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[2]).append(labels[0]);
        for (int i = 0; i < entries.size(); i++) {
            sb.append(entries.get(i));
            // The separator goes only between entries: three entries get two separators and none
            // follows the last one.
            if (i < entries.size() - 1) {
                sb.append(labels[1]);
            }
        }
        return sb.toString();
    }

    private static final String[] labels = new String[]{
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        int n = 117;
        char c = chars[0];
        if (chars.length < 2) {
            chars[0] = (char) (c ^ n);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 2;
                case 1 -> 15;
                case 2 -> 59;
                case 3 -> 54;
                default -> 117;
            };
        }
        return new String(chars).intern();
    }
}
