/*
 * Models a file-removal request packet of type 13 (0xd) that carries a single file name. readFrom
 * reads a 32-bit id and the name decoded with the given charset. It hands both to a private
 * constructor that validates the name through the public constructor and then sets the id. writeTo
 * emits the base part followed by the name, and accept forwards the packet to the dispatcher's
 * remove handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRemove
    extends SftpPacket
    implements Dispatchable {

    public static final int TYPE = 0xd;
    private final String fileName;

    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The id has to be read before the name, because that is the order in which writeTo places
        // the fields after the base part.
        return new SshFxpRemove(id, SshString.readValue(in, charset));
    }

    /**
     * Used only by readFrom; chaining to the public constructor keeps the null check and TYPE in
     * one place.
     */
    private SshFxpRemove(long id, String fileName) {
        this(fileName);
        setId(id);
    }

    public SshFxpRemove(String fileName) {
        super(TYPE);
        // A null file name fails here, before the field is assigned.
        Assert.notNull(fileName);
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException {
        super.writeTo(out, charset);
        // The name is encoded with the caller's charset; a different charset on the reading side
        // would change non-ASCII names.
        SshString.writeValue(fileName, charset, out);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException {
        Assert.notNull(dispatcher);
        // Returns whatever packet the dispatcher's remove handler produces.
        return dispatcher.onSshFxpRemove(this);
    }

    @Override
    public String toString() {
        return label + fileName;
    }

    private static final String label = decodeString(toScrambledChars(""));

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        int n = 36;
        char c = chars[0];
        if (chars.length < 2) {
            chars[0] = (char) (c ^ n);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x1f;
                case 1 -> 0x54;
                case 2 -> 0x2b;
                case 3 -> 0x34;
                default -> 0x24;
            };
        }
        return new String(chars).intern();
    }
}
