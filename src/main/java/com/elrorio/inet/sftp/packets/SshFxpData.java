package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket {

    public static final int TYPE = 103;

    private final byte[] data;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        return new SshFxpData(id, data);
    }

    private SshFxpData(long id, byte[] data) {
        this(data);
        super.setId(id);
    }

    public SshFxpData(byte[] data){
       this(data,0,data.length);
    }

    public SshFxpData(byte[] data, int offset, int length) {
        super(TYPE);
        this.data = new byte[length];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString(){
        return text;
    }

    private static final String text = decodeString(toScrambledChars(""));

    // single-character strings get an extra XOR before decoding
    private static char[] toScrambledChars(String s){
        char[] charArray = s.toCharArray();
        if(charArray.length < 2){
            charArray[0] = (char) (charArray[0] ^ 9);
        }
        return charArray;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] charArray) {
        for (int i = 0, iMax = charArray.length; i < iMax; i++) {
            charArray[i] =
                    (char) (
                            charArray[i] ^ (
                                    "\u0005\fsw\t".charAt(i % 5)
                            )
                    );
        }
        return new String(charArray).intern();
    }
}
