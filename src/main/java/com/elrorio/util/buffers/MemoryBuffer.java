/*
 * Buffer held in a growable byte array with int read and write positions; bytes from readIndex up
 * to writeIndex are unread. A write that does not fit grows the array first, and reads copy out at
 * most the bytes available. close drops the array, and after that ensureOpen makes every read and
 * write throw IOException.
 */
package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;

public class MemoryBuffer implements Buffer {

    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare(""))
    };

    /**
     * Its length is the current capacity, and writeIndex never goes past it.
     */
    private byte[] data;
    private int readIndex;
    private int writeIndex;
    public static int counter;


    public MemoryBuffer(int initialSize) {
        data = new byte[initialSize];
    }


    public MemoryBuffer() {
        // Default starting capacity is 1024 bytes.
        this(1024);
    }


    public int read() throws IOException {
        ensureOpen();
        // Masking with 0xff turns a stored byte such as -1 into 255, so -1 is returned only when
        // no data is left.
        return available() > 0 ? data[readIndex++] & 0xff : -1;
    }


    public int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }


    public int read(byte[] buf, int offset, int len) throws IOException {
        int counter = MemoryBuffer.counter;
        ensureOpen();
        int avail = (int) available();
        // n is the smaller of len and the unread count. For example, len 10 with 4 unread copies 4
        // bytes.
        int n = len > avail ? avail : len;
        System.arraycopy(data, readIndex, buf, offset, n);
        readIndex += n;

        // -1 is returned only when nothing was unread; a request for zero bytes with data present
        // returns 0.
        int result = avail > 0 ? n : -1;
        if (counter != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
        return result;
    }


    public long available() {
        return writeIndex - readIndex;
    }


    public long getReadIndex() {
        return readIndex;
    }


    public void setReadIndex(long readIndex) {
        Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1, strings[1]);

        // The cast to int is safe once the range check passes, because writeIndex is an int.
        this.readIndex = (int) readIndex;
    }


    public void write(int b) throws IOException {
        ensureOpen();

        // A full array doubles: reallocate(data.length) adds the current length, so 1024 becomes
        // 2048.
        if (free() == 0) {
            reallocate(data.length);
        }

        data[writeIndex++] = (byte) b;
    }


    public void write(byte[] buf) throws IOException {
        write(buf, 0, buf.length);
    }


    public void write(byte[] buf, int offset, int len) throws IOException {
        int counter = MemoryBuffer.counter;
        ensureOpen();

        // Growth is exactly the shortfall. With capacity 1024, writeIndex 1000 and len 50, free is
        // 24, so the array grows by 26 to 1050, which holds the write exactly.
        if (free() < len) {
            reallocate(len - free());
        }

        System.arraycopy(buf, offset, data, writeIndex, len);
        writeIndex += len;
        if (AbstractEvent.flag) {
            counter++;
            MemoryBuffer.counter = counter;
        }
    }

    public long getWriteIndex() {
        return writeIndex;
    }


    public void resetWrite() {
        // Only the write position is rewound; the array and readIndex are kept, and later writes
        // overwrite from the start.
        writeIndex = 0;
    }


    public void close() {
        // released so that reads and writes after close fail in ensureOpen()
        data = null;
    }


    // Private

    private int free() {
        return data.length - writeIndex;
    }


    private void reallocate(int len) {
        // The whole old array is copied, including bytes already read, so indexes stay valid after
        // growth.
        byte[] tmp = new byte[data.length + len];
        System.arraycopy(data, 0, tmp, 0, data.length);
        data = tmp;
    }


    private void ensureOpen() throws IOException {
        if (data == null) {
            throw new IOException(strings[0]);
        }
    }


    // Decodes a protected string literal
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x33;
        }
        return chars;
    }


    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
