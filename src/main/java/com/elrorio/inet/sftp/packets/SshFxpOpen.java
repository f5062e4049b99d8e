/*
 * Models a file-open request packet of type 3 with a file name, open flags, an access mask and
 * initial attributes. On the wire the flags and access mask travel as one SftpFileOpenFlags block.
 * readFrom parses that block once and splits it with asOpenFlags and asAccessType, while writeTo
 * joins the two back together through SftpFileOpenFlags.writeFlagsTo. Reading takes the id, name,
 * flags block and attributes in that order, and writeTo emits the same order after the base part.
 * accept routes the request to the dispatcher's open handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpen
    extends SftpPacket
    implements Dispatchable {

    public static final int TYPE = 3;
    /**
     * These fields are protected and final, so subclasses and code in this package can read them
     * but nothing can reassign them after construction.
     */
    protected final String fileName;
    protected final JFileOpenFlags flags;
    protected final JAcl.Mask accessType;
    protected final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException {
        long id = SshUint32.readLongFrom(in);
        String fileName = SshString.readValue(in, charset);
        // The flags block has to be read between the name and the attributes; reading it anywhere
        // else would shift every later field.
        SftpFileOpenFlags flags = SftpFileOpenFlags.readFrom(in, charset);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);

        // The open flags and the access mask both come from the same parsed block, so together
        // they describe a single wire value.
        SshFxpOpen packet = new SshFxpOpen(
            fileName, flags.asOpenFlags(), flags.asAccessType(), attrs
        );
        packet.setId(id);
        return packet;
    }

    public SshFxpOpen(String fileName, JFileOpenFlags flags,
                      JAcl.Mask accessType, SftpFileAttributes attrs) {
        super(TYPE);
        // All four parts are mandatory; a null fails its assert before any field is assigned.
        Assert.notNull(fileName);
        Assert.notNull(flags);
        Assert.notNull(accessType);
        Assert.notNull(attrs);
        this.fileName = fileName;
        this.flags = flags;
        this.accessType = accessType;
        this.attrs = attrs;
    }

    public String getFileName() {
        return fileName;
    }

    public JFileOpenFlags getFlags() {
        return flags;
    }

    public JAcl.Mask getAccessType() {
        return accessType;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(fileName, charset, out);
        // Flags and access type are merged back into one block here, which reverses the split done
        // in readFrom.
        SftpFileOpenFlags.writeFlagsTo(flags, accessType, out);
        attrs.writeTo(out, charset);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException {
        Assert.notNull(dispatcher);
        // Returns the packet produced by the dispatcher's open handler.
        return dispatcher.onSshFxpOpen(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[0]);
        sb.append(labels[4]).append(fileName);
        sb.append(labels[1]).append(flags);
        sb.append(labels[3]).append(accessType);
        sb.append(labels[2]).append(attrs);
        return sb.toString();
    }

    private static final String[] labels = new String[]{
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        int n = 90;
        char c = chars[0];
        if (chars.length < 2) {
            chars[0] = (char) (c ^ n);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with one of five values selected by index modulo 5, and the decoded
        // string is interned.
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x2b;
                case 1 -> 0x1d;
                case 2 -> 0x6b;
                case 3 -> 0x0c;
                default -> 0x5a;
            };
        }
        return new String(chars).intern();
    }
}
