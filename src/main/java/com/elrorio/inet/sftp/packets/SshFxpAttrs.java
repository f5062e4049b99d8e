package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;

    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);

        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);
        SftpPacket pkt = new SshFxpAttrs(attrs);
        pkt.setId(id);
        
        return pkt;
    }

    public SshFxpAttrs(SftpFileAttributes attrs){
        super(TYPE);
        Assert.notNull(attrs);
        this.attrs =  attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        attrs.writeTo(out, encoding);
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer(prefix);
        sb.append(attrs);

        return sb.toString();
    }

    private static final String prefix = decodeString(toScrambledChars(""));

    // single-character strings get an extra XOR before decoding
    private static char[] toScrambledChars(String s){
        char[] charArray = s.toCharArray();
        if(charArray.length < 2){
            charArray[0] = (char) (charArray[0] ^ 88);
        }
        return charArray;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] charArray) {
        for (int i = 0, iMax = charArray.length; i < iMax; i++) {
            charArray[i] =
                    (char) (
                            charArray[i] ^ (
                                    "b+1\u0002X".charAt(i % 5)
                            )
                    );
        }
        return new String(charArray).intern();
    }
}
