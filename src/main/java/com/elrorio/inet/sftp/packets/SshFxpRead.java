/*
 * Models a read request packet of type 5 that names an open handle, a 64-bit byte offset and a
 * 32-bit length. readFrom reads the id, the handle as raw bytes with no charset, the offset and
 * the length, in that order. writeTo writes the base part followed by the handle, offset and
 * length in the same order. The charset is passed on to the base writer, but this packet's own
 * fields never use it. accept forwards the request to the dispatcher's read handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRead
    extends SftpPacket
    implements Dispatchable {

    public static final int TYPE = 5;
    private final byte[] handle;
    private final long offset;
    private final int length;

    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The id goes to the four-argument constructor, which sets it after building the packet;
        // the other arguments are read left to right, matching the wire order.
        return new SshFxpRead(
            id, SshString.readValue(in), SshUint64.readLongFrom(in), SshUint32.readIntFrom(in)
        );
    }

    /**
     * The second parameter is the handle and is stored as given.
     */
    public SshFxpRead(long id, byte[] name, long offset, int length) {
        this(name, offset, length);
        setId(id);
    }

    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Assert.notNull(handle);
        // The array is kept by reference, so later changes the caller makes to it show up in
        // getHandle, writeTo and toString.
        this.handle = handle;
        this.offset = offset;
        // There is no range check here: any int length and any long offset are accepted as given.
        this.length = length;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLen() {
        return length;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshUint32.writeIntTo(length, out);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpRead(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[3]);
        sb.append(labels[1]);
        // Handle bytes print as signed decimals separated by spaces; for example, bytes 0x01 and
        // 0xFE appear as 1 -2.
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
        }
        sb.append(labels[2]).append(offset);
        sb.append(labels[0]).append(length);
        return sb.toString();
    }

    private static final String[] labels = new String[]{
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        int n = 18;
        char c = chars[0];
        if (chars.length < 2) {
            chars[0] = (char) (c ^ n);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x6b;
                case 1 -> 0x60;
                case 2 -> 0x26;
                case 3 -> 0x62;
                default -> 0x12;
            };
        }
        return new String(chars).intern();
    }
}
