package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpName {

    protected final byte[] fileName;
    protected final byte[] longName;
    protected final SftpFileAttributes attrs;

    public static SftpName readFrom(InputStream in, String encoding) throws IOException {
        Assert.notNull(in);

        byte[] filename = SshString.readValue(in);
        byte[] longname = SshString.readValue(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);

        return new SftpName(filename, longname, attrs);
    }

    public SftpName(byte[] fileName, byte[] longName, SftpFileAttributes attrs) {
        Assert.notNull(fileName);
        this.fileName = fileName;
        Assert.notNull(longName);
        this.longName = longName;
        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public byte[] getFileName() {
        return fileName;
    }

    public String getFileName(String encoding) {
        return StringTools.decode(fileName, encoding);
    }

    public byte[] getLongName() {
        return longName;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        Assert.notNull(out);

        SshString.writeValue(fileName, out);
        SshString.writeValue(longName, out);
        attrs.writeTo(out, encoding);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(strings[0]).append(HexFormat.formatData(fileName));
        sb.append(strings[1]).append(HexFormat.formatData(longName));
        sb.append(strings[2]);
        sb.append(attrs);
        sb.append('}');

        return sb.toString();
    }

    private static final String[] strings = {
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars(""))
    };

    // single-character strings get an extra XOR before decoding
    private static char[] toScrambledChars(String s){
        char[] charArray = s.toCharArray();
        if(charArray.length < 2){
            charArray[0] = (char) (charArray[0] ^ 6);
        }
        return charArray;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] charArray) {
        for (int i = 0, iMax = charArray.length; i < iMax; i++) {
            charArray[i] =
                    (char) (
                            charArray[i] ^ (
                                    "\u001f\u0014\u0011,\u0006".charAt(i % 5)
                            )
                    );
        }
        return new String(charArray).intern();
    }
}
