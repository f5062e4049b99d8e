package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpRename extends SftpPacket
        implements Dispatchable {

    // Flag flipped together with AbstractEvent.flipped
    public static boolean toggleState;

    public static final int TYPE = 18;

    public static SftpPacket readFrom(InputStream inputstream, String charset)
            throws IOException {
        boolean temp = toggleState;
        long id = SshUint32.readLongFrom(inputstream);
        String oldPath = SshString.readValue(inputstream, charset);
        String newPath = SshString.readValue(inputstream, charset);
        SftpPacket sftpPacket = new SshFxpRename(oldPath, newPath);
        sftpPacket.setId(id);
        if(AbstractEvent.flipped) toggleState = temp ^ true;
        return sftpPacket;
    }

    private final String oldPath;
    private final String newPath;

    private static final String[] labels = {
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars(""))
    };

    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        Assert.notNull(oldPath);
        Assert.notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    @Override
    public void writeTo(OutputStream outputstream, String charset)
            throws IOException {
        super.writeTo(outputstream, charset);
        SshString.writeValue(oldPath, charset, outputstream);
        SshString.writeValue(newPath, charset, outputstream);
    }

    public SftpPacket accept(PacketDispatcher packetDispatcher)
            throws IOException {
        Assert.notNull(packetDispatcher);
        return ((PacketDispatcher2) packetDispatcher).onSshFxpRename(this);
    }

    @Override
    public String toString() {
        boolean temp = toggleState;
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(labels[2]);
        stringbuffer.append(labels[0]).append(oldPath);
        stringbuffer.append(labels[1]).append(newPath);
        String str = stringbuffer.toString();
        if(temp) AbstractEvent.flipped = !AbstractEvent.flipped;
        return str;
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) chars[0] ^= 29;
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a repeating 5-char key
    private static String decodeString(char[] chars) {
        String key = "\u0003I*3\u001d";
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] = (char)(chars[i] ^ key.charAt(i % key.length()));
        }
        return new String(chars).intern();
    }
}
