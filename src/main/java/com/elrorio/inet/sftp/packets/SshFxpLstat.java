/*
 * Models an SFTP request for the attributes of a path, with the path held as a decoded String
 * rather than raw bytes. readFrom decodes the path using the given encoding, and writeTo encodes
 * it back after the inherited packet output. accept routes the packet to
 * PacketDispatcher.onSshFxpLstat, and toString appends the path to a fixed prefix.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 7;

    private final String path;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The path bytes are turned into text here with the caller's encoding, so a wrong encoding
        // changes the path before any handler sees it.
        SftpPacket pkt =  new SshFxpLstat(SshString.readValue(in, encoding));
        pkt.setId(id);
        return pkt;
    }

    public SshFxpLstat(String path){
        super(TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // The path is encoded with the encoding given to this call, so reading and writing must
        // use the same encoding to reproduce the original bytes.
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    /**
     * The dispatcher's onSshFxpLstat result is returned as the response to this request.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpLstat(this);
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer(prefix);
        // The path is appended as plain text after the prefix, unlike the handle packets, which
        // print their handles as numbers.
        sb.append(path);

        return sb.toString();
    }

    private static final String prefix = decodeString(toScrambledChars(""));

    // single-character strings get an extra XOR before decoding
    private static char[] toScrambledChars(String s){
        char[] charArray = s.toCharArray();
        if(charArray.length < 2){
            charArray[0] = (char) (charArray[0] ^ 49);
        }
        return charArray;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] charArray) {
        for (int i = 0, iMax = charArray.length; i < iMax; i++) {
            charArray[i] =
                    (char) (
                            charArray[i] ^ (
                                    "K5-m1".charAt(i % 5)
                            )
                    );
        }
        return new String(charArray).intern();
    }
}
