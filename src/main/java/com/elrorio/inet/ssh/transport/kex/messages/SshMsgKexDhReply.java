package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * SSH_MSG_KEXDH_REPLY message.
 */
public class SshMsgKexDhReply extends Message {

    public static final int TYPE = 31;

    public static int counter;

    private static final String[] strings = {decodeString(prepareChars("")), decodeString(prepareChars(""))};

    private final byte[] serverHostKey;
    private final BigInteger publicValue;
    private final byte[] signature;

    /**
     * Creates and deserialize message from stream.
     * @param stream to read from.
     * @return message.
     * <br><strong>Required state:</strong> stream is not null.
     * @throws IOException if underlying stream throws exception.
     */
    public static SshMsgKexDhReply readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        byte[] hostKey = SshString.readValue(stream);
        BigInteger f = SshMpint.readBigIntegerFrom(stream);
        byte[] sign = SshString.readValue(stream);
        return new SshMsgKexDhReply(hostKey, f, sign);
    }

    /**
     * Creates KexDhReply message.
     * @param serverHostKey server's public host key.
     * @param f server's DH public value.
     * @param signature server's signature.
     * <br><strong>Required state:</strong> all parameters are not null.
     */
    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger f, byte[] signature){
        super(TYPE);
        Assert.notNull(serverHostKey);
        Assert.notNull(f);
        Assert.notNull(signature);
        this.serverHostKey = serverHostKey;
        this.publicValue = f;
        this.signature = signature;
        if (counter != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
    }

    /**
     * Returns server public host key.
     * @return server's public host key.
     */
    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    /**
     * Returns server DH public value (f).
     * @return f. 
     */
    public BigInteger getF() {
        return publicValue;
    }

    /**
     * Returns server signature.
     * @return signature.
     */
    public byte[] getSignature() {
        return signature;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        SshString.writeValue(serverHostKey, stream);
        SshMpint.writeBigIntegerTo(publicValue, stream);
        SshString.writeValue(signature, stream);
    }

    /**
     * {@inheritDoc}<p/>
     * <br><strong>Guaranteed state:</strong> a readable representation of the
     * state of the message.
     */
    @Override
    public String toString() {
        int i = counter;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(strings[1]);
        stringBuffer.append(strings[0]).append(publicValue);
        String outcome = stringBuffer.toString();
        if (AbstractEvent.flipped) {
            i++;
            counter = i;
        }
        return outcome;
    }

    private static char[] prepareChars(final String value) {
        char[] ar = value.toCharArray();
        if (ar.length < 2) ar[0] ^= 0x1a;
        return ar;
    }

    private static String decodeString(final char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 34); break;
                case 1: chars[i] = (char) (chars[i] ^ 106); break;
                case 2: chars[i] = (char) (chars[i] ^ 32); break;
                case 3: chars[i] = (char) (chars[i] ^ 41); break;
                default: chars[i] = (char) (chars[i] ^ 26);
            }
        }
        return new String(chars).intern();
    }
}
