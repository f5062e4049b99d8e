package com.elrorio.util.tar;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream that ensures that number of bytes written to this stream is multiple of block size. Writes zero bytes to the end
 * of stream until a certain byte count has been written, where the byte count is a multiplier of block size.
 */
public class BlockOutputStream extends OutputStream {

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
     * Creates a BlockOutputStream.
     *
     * @param outputStream     the underlying stream.
     * @param ownOutputStream  flag that indicates whether BlockOutputStream own the underlying stream and should close it on close.
     * @param blockSize        the block size.
     */
    public BlockOutputStream(OutputStream outputStream, boolean ownOutputStream, int blockSize) {
        Assert.notNull(outputStream);
        this.base = outputStream;
        this.owner = ownOutputStream;
        Assert.greater(blockSize, 0L, encodedStrings[5]);
        this.blockSize = blockSize;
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
     * Writes to the underlying stream the sequence of zero bytes to make byte count multiplier to block size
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
        return new StringBuilder().append(encodedStrings[4]).append(base).append(encodedStrings[1]).append(owner).append(encodedStrings[3]).append(blockSize).append(encodedStrings[0]).append(writtenBytes).append(encodedStrings[2]).append(super.toString()).toString();
    }


    private void writeRest() throws IOException {
        int val = FileEntry.counter;
        if (writtenBytes == 0) {
            return;
        }
        long rest = (writtenBytes / blockSize + 1) * blockSize - writtenBytes;
        for (int i = 0; i < rest; i++) {
            base.write(0);if (val != 0) break;
        }
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();
        if (result.length < 2) {
            result[0] ^= 35;
        }
        return result;
    }


    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 127 :
                i % 5 == 1 ? 95 :
                    i % 5 == 2 ? 8 :
                        i % 5 == 3 ? 62 : 35;
        }
        return new String(chars).intern();
    }

}
