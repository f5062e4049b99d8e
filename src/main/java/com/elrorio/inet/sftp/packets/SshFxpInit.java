/*
 * Models the SFTP opening packet that carries a protocol version number. Unlike the other request
 * packets, it has no request id: readFrom reads only the version, and writeTo writes the type byte
 * and version itself rather than delegating to the inherited writer. accept routes the packet to
 * PacketDispatcher.onSshFxpInit.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit extends SftpPacket implements Dispatchable {

    public static final int TYPE = 1;

    private final int version;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // Only a version follows, so no id is read and the packet keeps whatever id SftpPacket
        // holds by default.
        int version = SshUint32.readIntFrom(in);
        return new SshFxpInit(version);
    }

    public SshFxpInit(int version){
        super(TYPE);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        Assert.notNull(out);
        // super.writeTo is skipped on purpose so that no id is written: the output is just the
        // one-byte type followed by the four-byte version.
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    /**
     * Lets the dispatcher answer the init, with version negotiation done in its handler.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Assert.notNull(dispatcher);
        return dispatcher.onSshFxpInit(this);
    }

    @Override
    public String toString(){
        StringBuffer sb = new StringBuffer(prefix);
        sb.append(version);

        return sb.toString();
    }

    private static final String prefix = decodeString(toScrambledChars(""));

    // single-character strings get an extra XOR before decoding
    private static char[] toScrambledChars(String s){
        char[] charArray = s.toCharArray();
        if(charArray.length < 2){
            charArray[0] = (char) (charArray[0] ^ 31);
        }
        return charArray;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] charArray) {
        for (int i = 0, iMax = charArray.length; i < iMax; i++) {
            charArray[i] =
                    (char) (
                            charArray[i] ^ (
                                    "-\u001bM~\u001f".charAt(i % 5)
                            )
                    );
        }
        return new String(charArray).intern();
    }
}
