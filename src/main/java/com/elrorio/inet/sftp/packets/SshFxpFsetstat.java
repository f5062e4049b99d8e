/*
 * Models an SFTP request that applies file attributes to a handle that is already open. readFrom
 * parses the request id, the handle string and the attributes from a stream, and writeTo emits the
 * handle and attributes in that same order after the inherited packet output. accept passes the
 * packet to a PacketDispatcher through its onSshFxpFsetstat callback. toString renders the handle
 * bytes as decimal numbers between fixed text pieces from the strings table.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 10;

    private final byte[] handle;
    private final SftpFileAttributes attrs;

    /**
     * The id is read before the handle and attributes, and the public constructor takes no id, so
     * it is set on the packet afterwards; the read order must stay the mirror of writeTo or the
     * fields would be misparsed.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);

        byte[] handle = SshString.readValue(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, encoding);

        SftpPacket pkt = new SshFxpFsetstat(handle, attrs);
        pkt.setId(id);
        return pkt;
    }

    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs){
        super(TYPE);

        // Both checks run before either field is assigned, so a null handle or null attrs stops
        // construction before anything is stored.
        Assert.notNull(handle);
        Assert.notNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // super.writeTo runs first so whatever SftpPacket writes comes before the handle and
        // attributes, matching the id-first order that readFrom expects.
        super.writeTo(out, encoding);

        SshString.writeValue(handle, out);
        attrs.writeTo(out, encoding);
    }

    /**
     * Double dispatch: the dispatcher picks its handler from the concrete packet type, and its
     * return value is passed back unchanged.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpFsetstat(this);
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(strings[2]);
        sb.append(strings[0]);
        // Each byte widens to int before being appended, so it prints as signed decimal, and the
        // space goes only between values; a handle {1, -2} yields "1 -2", and an empty handle adds
        // nothing.
        for(int i = 0; i < handle.length; i++){
            sb.append(handle[i]);
            if(i < handle.length-1){
                sb.append(' ');
            }
        }
        sb.append(strings[1]).append(attrs);

        return sb.toString();
    }

    private final static String[] strings = {
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars(""))
    };

    // single-character strings get an extra XOR before decoding
    private static char[] toScrambledChars(String s){
        char[] charArray = s.toCharArray();
        if(charArray.length < 2){
            charArray[0] = (char) (charArray[0] ^ 40);
        }
        return charArray;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] charArray) {
        for (int i = 0, iMax = charArray.length; i < iMax; i++) {
            charArray[i] =
                    (char) (
                            charArray[i] ^ (
                                    "&5A'(".charAt(i % 5)
                            )
                    );
        }
        return new String(charArray).intern();
    }
}
