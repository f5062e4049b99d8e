package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of OutputStream that writes the TAR archive.
 */
public class TarOutputStream extends OutputStream {

    private static final int DEFAULT_BLOCK_SIZE = 1024;
    private final OutputStream base;
    private final boolean owner;
    private final int blockSize;
    private long writtenBytes;
    
    private static final String[] encodedStrings = new String[] {
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars("")),
        xorDecode(stringToChars(""))
    };


    /**
     * Creates TarOutputStream
     *
     * @param outputStream    underlying output stream.
     * @param ownOutputStream flag that indicates whether TarOutputStream should destroy underlying output stream when it self is destroyed.
     * @param blockSize       the block size.
     */
    public TarOutputStream(OutputStream outputStream, boolean ownOutputStream, int blockSize) {
        Assert.notNull(outputStream);
        this.base = outputStream;
        this.owner = ownOutputStream;
        Assert.greater(blockSize, 0L, encodedStrings[0]);
        this.blockSize = blockSize;
    }

    /**
     * Creates TarOutputStream with the default block size.
     *
     * @param outputStream    underlying output stream.
     * @param ownOutputStream flag that indicates whether TarOutputStream should destroy underlying output stream when it self is destroyed.
     */
    public TarOutputStream(OutputStream outputStream, boolean ownOutputStream) {
        this(outputStream, ownOutputStream, DEFAULT_BLOCK_SIZE);
    }

    /**
     * Writes the byte to the underlying stream and increase the byte count.
     */
    @Override
    public void write(int b) throws IOException {
        base.write(b);
        writtenBytes++;
    }

    /**
     * Writes the array of bytes to the underlying stream and increase the byte count.
     */
    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        base.write(bytes, offset, length);
        writtenBytes += length;
    }

    /**
     * Writes to the underlying stream one block of zero bytes
     * and then closes the underlying stream if the current stream own underlyin stream.
     */
    @Override
    public void close() throws IOException {
        writeRest();
        if (!owner) {
            return;
        }
        base.close();
    }

    /**
     * Returns the string containing the wrapped stream, owner flag, block size, written bytes and the default description.
     */
    @Override
    public String toString() {
        return new StringBuilder().append(encodedStrings[3]).append(base).append(encodedStrings[2]).append(owner).append(encodedStrings[5]).append(blockSize).append(encodedStrings[1]).append(writtenBytes).append(encodedStrings[4]).append(super.toString()).toString();
    }

    /**
     * Writes one block of zero bytes.
     *
     * @throws IOException in case of I/O error.
     */
    private void writeRest() throws IOException {
        int val = FileEntry.counter;for (int j = 0; j < blockSize; j++) {
            base.write(0);if (val != 0) break;
        }
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();
        if (result.length < 2) {
            result[0] ^= 21;
        }
        return result;
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 82 :
                i % 5 == 1 ? 68 :
                    i % 5 == 2 ? 39 :
                        i % 5 == 3 ? 111 : 21;
        }
        return new String(chars).intern();
    }


}
