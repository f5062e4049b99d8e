/*
 * Models a directory-creation request packet of type 14 (0xe) that carries a path and a set of
 * file attributes. readFrom reads a 32-bit id, then the path decoded with the given charset, then
 * the attributes. writeTo emits the base packet part followed by the path and attributes in that
 * same order, so reading and writing stay mirror images. accept hands the packet to the
 * dispatcher's mkdir handler and returns whatever packet that handler returns.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdir
    extends SftpPacket
    implements Dispatchable {

    public static final int TYPE = 0xe;
    private final String path;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String charset)
        throws IOException {
        // The id is read first but applied only after construction, because the public constructor
        // takes no id.
        long id = SshUint32.readLongFrom(in);
        // Java evaluates arguments left to right, so the path is consumed before the attributes;
        // swapping the two would misparse the stream.
        SftpPacket packet = new SshFxpMkdir(
            SshString.readValue(in, charset),
            SftpFileAttributes.readFrom(in, charset)
        );
        packet.setId(id);
        return packet;
    }

    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        // Both parts are mandatory: a null fails the assert before any field is set.
        Assert.notNull(path);
        Assert.notNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset)
        throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        attrs.writeTo(out, charset);
    }

    @Override
    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException {
        Assert.notNull(dispatcher);
        // Double dispatch: the dispatcher chooses its handling by the method called here, not by
        // inspecting TYPE.
        return dispatcher.onSshFxpMkdir(this);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(labels[2]);
        sb.append(labels[0]).append(path);
        sb.append(labels[1]).append(attrs);
        return sb.toString();
    }

    private static final String[] labels = new String[]{
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        int n = 10;
        char c = chars[0];
        if (chars.length < 2) {
            chars[0] = (char) (c ^ n);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with one of five values picked by its index modulo 5, so the key
        // pattern repeats every five chars; the result is interned.
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x20;
                case 1 -> 0x21;
                case 2 -> 0x2a;
                case 3 -> 0x5c;
                default -> 0x0a;
            };
        }
        return new String(chars).intern();
    }
}
