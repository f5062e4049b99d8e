/*
 * Models a request packet of type 16 (0x10) that carries one path string for the dispatcher's
 * realpath handler. readFrom reads a 32-bit id and the path decoded with the given charset. It
 * builds the packet through a private constructor that sets the id after the public constructor
 * has checked the path. writeTo emits the base part followed by the path in the same charset,
 * mirroring the read.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRealpath
    extends SftpPacket
    implements Dispatchable {

    public static final int TYPE = 0x10;

    private final String path;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpRealpath(
            id, SshString.readValue(in, charset)
        );
    }

    /**
     * Used only by readFrom: it chains to the public constructor for TYPE and the null check, then
     * applies the parsed id.
     */
    private SshFxpRealpath(long id, String path) {
        this(path);
        setId(id);
    }

    public SshFxpRealpath(String path) {
        super(TYPE);
        // A null path is rejected here, so getPath, writeTo and toString never see null.
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException {
        super.writeTo(out, charset);
        // The path string follows the base part, which is exactly where readFrom looks for it
        // after the id.
        SshString.writeValue(path, charset, out);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException {
        Assert.notNull(dispatcher);
        // Returns the packet produced by the dispatcher's realpath handler.
        return dispatcher.onSshFxpRealpath(this);
    }

    @Override
    public String toString() {
        return label + path;
    }

    private static final String label = decodeString(toScrambledChars(""));

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        int n = 33;
        char c = chars[0];
        if (chars.length < 2) {
            chars[0] = (char) (c ^ n);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x57;
                case 1 -> 0x72;
                case 2 -> 0x6c;
                case 3 -> 0x2e;
                default -> 0x21;
            };
        }
        return new String(chars).intern();
    }
}
