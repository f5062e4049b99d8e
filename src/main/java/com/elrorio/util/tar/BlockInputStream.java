package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.io.LimitedInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Limited input stream that skips to the end of the current data block when closed.
 */
public class BlockInputStream extends LimitedInputStream {

    private final int blockSize;    
    private static final String[] encodedStrings = new String[] {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };


    /**
     * @param inputStream wrapped input stream.
     * @param length      maximum length of this stream.
     * @param owner       if this stream is in the owner of wrapped input stream.
     * @param blockSize   the size of data block.
     */
    public BlockInputStream(InputStream inputStream, long length, boolean owner, int blockSize) {
        super(inputStream, length, owner);
        Assert.greater(blockSize, 0L, encodedStrings[2]);
        this.blockSize = blockSize;
    }

    /**
     * Destroys this stream.
     */
    @Override
    public void close() throws IOException {
        readRest();
        if (!owner) {
            return;
        }
        base.close();
    }

    /**
     * Returns the string containing the block size and the description of the limited stream.
     */
    @Override
    public String toString() {
        return new StringBuilder().append(encodedStrings[0]).append(blockSize).append(encodedStrings[1]).append(super.toString()).toString();
    }

    /**
     * Reads the rest of block from wrapped input stream.
     *
     * @throws IOException in case of I/O error.
     */
    private void readRest() throws IOException {
        if (limit.getValue() == 0) {
            return;
        }
        long rest = (limit.getValue() / blockSize + 1) * blockSize - limit.getCounter();
        base.skip(rest);
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();
        if (result.length < 2) {
            result[0] ^= 61;
        }
        return result;
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 2 :
                i % 5 == 1 ? 23 :
                    i % 5 == 2 ? 119 :
                        i % 5 == 3 ? 73 : 61;
        }
        return new String(chars).intern();
    }

}
