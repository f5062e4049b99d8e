/*
 * Models a read-directory request packet of type 12 (0xc) that names an open directory handle as
 * raw bytes. readFrom reads a 32-bit id and the handle without using the charset. It passes both
 * to a private constructor, which sets the id after the public constructor has checked the handle.
 * writeTo emits the base part and then the handle. accept forwards the packet to the dispatcher's
 * readdir handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpReaddir
    extends SftpPacket
    implements Dispatchable {

    public static final int TYPE = 0xc;
    private final byte[] handle;

    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The charset parameter goes unused here because the handle is read as bytes, not as text.
        return new SshFxpReaddir(id, SshString.readValue(in));
    }

    private SshFxpReaddir(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    public SshFxpReaddir(byte[] handle) {
        super(TYPE);
        Assert.notNull(handle);
        // The array is stored by reference, not copied, so the caller must not change it
        // afterwards.
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException {
        super.writeTo(out, charset);
        // This uses the byte-array overload, so the handle is written without any charset
        // conversion.
        SshString.writeValue(handle, out);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException {
        Assert.notNull(dispatcher);
        // Returns whatever packet the dispatcher's readdir handler produces.
        return dispatcher.onSshFxpReaddir(this);
    }

    @Override
    public String toString() {
        return label + handle;
    }

    private static final String label = decodeString(toScrambledChars(""));

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        int n = 127;
        char c = chars[0];
        if (chars.length < 2) {
            chars[0] = (char) (c ^ n);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x1c;
                case 1 -> 0x21;
                case 2 -> 0x01;
                case 3 -> 0x04;
                default -> 0x7f;
            };
        }
        return new String(chars).intern();
    }
}
