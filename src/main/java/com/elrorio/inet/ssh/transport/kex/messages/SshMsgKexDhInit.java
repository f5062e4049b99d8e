package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * SSH_MSG_KEXDH_INIT message.
 */
public class SshMsgKexDhInit extends Message {

    public static final int TYPE = 30;

    private static final String strings = decodeString(prepareChars(""));

    private final BigInteger publicValue;

    /**
     * Creates and deserialize message from stream.
     * @param stream to read from.
     * @return message.
     * <br><strong>Required state:</strong> stream is not null.
     * @throws IOException if underlying stream throws exception.
     */
    public static SshMsgKexDhInit readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        BigInteger e = SshMpint.readBigIntegerFrom(stream);
        return new SshMsgKexDhInit(e);
    }

    /**
     * Creates message.
     * @param publicValue local public value.
     * <br><strong>Required state:</strong> publicValue is not null.
     */
    public SshMsgKexDhInit(BigInteger publicValue) {
        super(TYPE);
        Assert.notNull(publicValue);
        this.publicValue = publicValue;
    }

    /**
     * Returns local DH public value (e).
     * @return e.
     */
    public BigInteger getE() {
        return publicValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        SshMpint.writeBigIntegerTo(publicValue, stream);
    }

    /**
     * {@inheritDoc}<p/>
     * <br><strong>Guaranteed state:</strong> a readable representation of the
     * state of the message.
     */
    @Override
    public String toString() {
        return strings + publicValue;
    }

    private static char[] prepareChars(final String value) {
        char[] ar = value.toCharArray();
        if (ar.length < 2) ar[0] ^= 'n';
        return ar;
    }

    private static String decodeString(final char[] chars) {
        for (int i = 0, to = chars.length; i < to; i++) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ '\7'); break;
                case 1: chars[i] = (char) (chars[i] ^ 'V'); break;
                case 2: chars[i] = (char) (chars[i] ^ 'j'); break;
                case 3: chars[i] = (char) (chars[i] ^ '8'); break;
                default: chars[i] = (char) (chars[i] ^ 'n');
            }
        }
        return new String(chars).intern();
    }
}
