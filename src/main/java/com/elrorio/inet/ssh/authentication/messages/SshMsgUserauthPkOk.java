/*
 * Holds a public-key-OK reply: an algorithm name and the raw public-key bytes. readFrom reads them
 * as two length-prefixed strings, decoding only the name as text and keeping the key as bytes.
 * writeTo calls the superclass writer and then writes the two fields in the same order. toString
 * prints the key bytes one by one, subject to the shared
 * SshMsgUserauthInfoRequest.Prompt.loopGuard.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message: SSH_MSG_USERAUTH_PK_OK
 * 
 */
public class SshMsgUserauthPkOk extends Message {

    /**
     * Shares its type number with the info-request and password-change messages, so the number
     * alone does not choose this parser.
     */
    public static final int TYPE = 60;
    private final String algorithm;
    /**
     * The array passed in is kept as is, and getPublicKey returns that same reference, so neither
     * side should modify it after handing it over.
     */
    private final byte[] publicKey;
    /**
     * Declared before the methods that build it. This still works because static methods can be
     * called from a static initializer. Index 3 names the charset for the algorithm.
     */
    private static final String[] strings = new String[]{
        decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))
    };

    public static SshMsgUserauthPkOk readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        String algorithm = new String(SshString.readValue(in), strings[3]);
        // The key stays as raw bytes, so no charset can alter it.
        byte[] publicKey = SshString.readValue(in);

        return new SshMsgUserauthPkOk(algorithm, publicKey);
    }

    public SshMsgUserauthPkOk(String algorithm, byte[] publicKey) {
        super(TYPE);

        Assert.notNull(algorithm);
        Assert.notNull(publicKey);

        this.algorithm = algorithm;
        this.publicKey = publicKey;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    /**
     * The algorithm is encoded with the same charset that readFrom decodes with, and the key bytes
     * are written unchanged.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(algorithm.getBytes(strings[3]), out);
        SshString.writeValue(publicKey, out);
    }

    /**
     * Key bytes are printed as signed decimals, each followed by a space, so a byte of 0xFF
     * appears as "-1 ". The guard is read once at entry.
     */
    public String toString() {
        int guard = SshMsgUserauthInfoRequest.Prompt.loopGuard;
        StringBuffer buf = new StringBuffer();
        buf.append(strings[0]);
        buf.append(strings[2] + algorithm);
        buf.append(strings[1]);
        for (int i = 0; i < publicKey.length; i++) {
            buf.append(publicKey[i]).append(' ');
            // a non-zero guard ends the loop after one element
            if (guard != 0)
                break;
        }
        return buf.toString();
    }

    /**
     * Only a one-character input is changed, by XOR with 94.
     */
    private static char[] toXorChars(String input) {
        char chars[] = input.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (94 ^ chars[0]);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, here 110, 37, 89, 32 or 94,
     * then interns the result.
     */
    private static String decodeXor(char input[]) {
        for (int i = 0; i < input.length; i++) {
            char _tmp = input[i];
            int h = 0;
            switch (i % 5) {
                case 0: // '\0'
                    h = 110;
                    break;

                case 1: // '\001'
                    h = 37;
                    break;

                case 2: // '\002'
                    h = 89;
                    break;

                case 3: // '\003'
                    h = 32;
                    break;

                case 4: // '\004'
                    h = 94;
                    break;
            }
            input[i] = (char) (_tmp ^ h);
        }

        return (new String(input)).intern();
    }
}
