/*
 * Models an SFTP request that asks for the attributes of a file already opened under a handle.
 * readFrom reads the request id and the handle string, and writeTo writes the handle after the
 * inherited packet output. accept routes the packet to PacketDispatcher.onSshFxpFstat, and
 * toString lists the handle bytes after fixed text from the strings table.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 8;

    private final byte[] handle;

    /**
     * The constructor has no id parameter, so the id read first from the stream is attached with
     * setId once the packet exists.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long id = SshUint32.readLongFrom(in);

        byte[] handle = SshString.readValue(in);

        SftpPacket pkt = new SshFxpFstat(handle);
        pkt.setId(id);
        
        return pkt;
    }

    public SshFxpFstat(byte[] handle){
        super(TYPE);
        // The handle array is stored as given, not copied, so changes the caller makes to it later
        // show up in getHandle, writeTo and toString.
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
    }

    /**
     * The dispatcher's result, possibly a reply packet, is returned unchanged to the caller.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpFstat(this);
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer(strings[1]);
        sb.append(strings[0]);
        // Bytes print as signed decimals, because each one widens to int for append, with single
        // spaces between them; {0, 127, -1} becomes "0 127 -1".
        for(int i = 0; i < handle.length; i++){
            sb.append(handle[i]);
            if(i < handle.length-1){
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    private static final String[] strings = {
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
    };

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
                                    "8PH;\t".charAt(i % 5)
                            )
                    );
        }
        return new String(charArray).intern();
    }
}
