/*
 * Converts a NoOperationRequest between its one-token wire form and its object form. write asserts
 * the exact class and writes just the name. read consumes one token and builds a
 * NoOperationRequest only when that token equals the name, ignoring case. On a mismatch it returns
 * null. The four strings are decoded once at class load.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.ftp.a.Codec;
import com.elrorio.inet.ftp.a.FtpCommand;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SimpleCommandCodec implements Codec {

    /**
     * Index 0 is passed to FtpTokenIO in both read and write. Index 1 is the name, index 2 the
     * prefix, and index 3 the assertion message.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public String getName() {
        return strings[1];
    }

    public Class getType() {
        return NoOperationRequest.class;
    }

    public String getPrefix() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(FtpCommand command, OutputStream out) throws IOException {
        // Requires an exact class match, so a subclass instance fails the assertion.
        Assert.areEqual(command.getClass(), getType(), strings[3]);
        FtpTokenIO.writeToken(getName(), strings[0], false, false, out);
    }

    public FtpCommand read(ConnectionContext2 connection, InputStream in) throws IOException {
        // Reads one token; the false flag matches the one used for name tokens in the other
        // codecs.
        String name = FtpTokenIO.readToken(in, false, strings[0]);
        // A null or different token returns null without reading further input.
        if (!getName().equalsIgnoreCase(name)) {
            return null;
        }
        return new NoOperationRequest(connection);
    }

    private static char[] decodeChars(String encoded) {
        char[] decoded = encoded.toCharArray();
        if (decoded.length < 2) {
            decoded[0] ^= 0x62;
        }
        return decoded;
    }

    /**
     * Positions 0 to 4 modulo 5 each have their own XOR value. The decoded text is interned.
     */
    private static String decodeString(char[] decoded) {
        for (int i = 0, j = decoded.length; i < j; i++) {
            char ch = decoded[i];
            switch (i % 5) {
                case 4:
                    ch ^= 0x62;
                    break;
                case 3:
                    ch ^= 0x78;
                    break;
                case 2:
                    ch ^= 0x41;
                    break;
                case 1:
                    ch ^= 0x64;
                    break;
                case 0:
                    ch ^= 0x2d;
                    break;
                default:
            }
            decoded[i] = ch;
        }
        return new String(decoded).intern();
    }

}
