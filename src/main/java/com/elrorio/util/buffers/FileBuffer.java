/*
 * Buffer stored in a temporary file opened with RandomAccessFile, with separate read and write
 * positions kept as fields. Each read and write first seeks to its own position, so reads and
 * writes can be mixed without moving each other's place. available is the distance between the two
 * positions. close closes the file handle and deletes the file, and finalize calls close.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileBuffer implements Buffer {

    private static final String strings[] = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };

    /**
     * Each instance creates its own temporary file and marks it with deleteOnExit, so a file that
     * is never closed is still removed when the JVM exits normally.
     */
    private final File file;
    private final RandomAccessFile data;
    /**
     * Byte offsets into the file; readIndex must stay at most writeIndex for available to be
     * non-negative.
     */
    private long readIndex;
    private long writeIndex;

    public FileBuffer() throws IOException {
        file = File.createTempFile(strings[3], strings[1]);
        file.deleteOnExit();

        data = new RandomAccessFile(file, strings[2]);
    }


    public int read() throws IOException {
        data.seek(readIndex);
        int b = data.read();
        // At end of file read returns -1 and the position is not moved.
        if (b != -1) {
            readIndex += 1;
        }
        return b;
    }


    public int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }


    public int read(byte[] buf, int offset, int len) throws IOException {
        data.seek(readIndex);
        // RandomAccessFile.read may return fewer bytes than len, so the position moves by the
        // actual count n. On -1 the position is left unchanged.
        int n = data.read(buf, offset, len);
        if (n != -1) {
            readIndex += n;
        }
        return n;
    }


    public long available() {
        // Example: writeIndex 10 and readIndex 4 give 6 unread bytes.
        return writeIndex - readIndex;
    }


    public long getReadIndex() {
        return readIndex;
    }


    public void setReadIndex(long readIndex) {
        // Allowed range is 0 to writeIndex - 1. For example, writeIndex 5 accepts 0 through 4, and
        // 5 is rejected.
        Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1L, strings[0]);

        this.readIndex = readIndex;
    }


    public void write(int b) throws IOException {
        // Writes go at writeIndex, not at the end of the file, so after resetWrite they overwrite
        // older bytes in place.
        data.seek(writeIndex);
        data.write(b);
        writeIndex += 1;
    }


    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }


    public void write(byte[] buf, int offset, int len) throws IOException {
        data.seek(writeIndex);
        data.write(buf, offset, len);
        writeIndex += len;
    }

    public long getWriteIndex() {
        return writeIndex;
    }


    public void resetWrite() {
        // Only the write position is rewound; the file length and readIndex stay as they were.
        writeIndex = 0;
    }


    public void close() {
        // The handle is closed through IOTools before the file is deleted.
        IOTools.close(data);
        file.delete();
    }


    @Override
    protected void finalize() throws Throwable {
        // Runs close when the object is finalized, so an instance that was never closed still
        // releases its file.
        close();
        super.finalize();
    }


    // Decodes a protected string literal
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x15;
        }
        return chars;
    }


    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
