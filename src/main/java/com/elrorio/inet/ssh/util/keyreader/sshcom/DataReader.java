package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private final DataInputStream input;

    private static final String errorMessage = xorDecode(toXorChars(""));
    private static final String charsetName = xorDecode(toXorChars(""));

    public DataReader(InputStream input) {
        Assert.notNull(input);

        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            byte[] bytes = new byte[input.readInt()];

            input.readFully(bytes);

            return bytes;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), charsetName);
    }

    public BigInteger readMpint() throws IOException {
        int length = (readInt() + 7) / 8;

        if (length == 0) {
            return new BigInteger(new byte[1]);
        } else {
            try {
                byte[] bytes = new byte[length];

                input.readFully(bytes);

                return new BigInteger(padSignByte(bytes));
            } catch (NegativeArraySizeException e) {
                throw new IOException(errorMessage);
            } catch (OutOfMemoryError e) {
                throw new IOException(errorMessage);
            }
        }
    }

    // Prepends a zero byte so that a value with the high bit set stays positive
    private byte[] padSignByte(byte[] bytes) {
        if (bytes.length < 1 || bytes[0] >= 0)
            return bytes;

        byte[] result = new byte[bytes.length + 1];

        System.arraycopy(bytes, 0, result, 1, bytes.length);

        return result;
    }
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length < 2) chars[0] ^= ' ';
        return chars;
    }
    private static String xorDecode( char[] chars ) {
        for(int i=0,len; (len=chars.length)>i; i++)
            chars[i] ^= (i % 5 == 0) ? 'r' : (i% 5 == 1) ? '\u0004' :(i% 5 == 2) ? '\'' :(i% 5 == 3) ? '^' : ' ';
        return new String(chars).intern();
    }
}
