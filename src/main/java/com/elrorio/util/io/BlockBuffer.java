package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.Time;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A thread-safe data stream buffer, composed of smaller byte blocks.
 */
public class BlockBuffer {

    private static final Time AWAIT_TIMEOUT = Time.millis(100);

    private final BlockingQueue<Block> blocks;

    private volatile boolean closed;
    private Block currentBlock;

    /**
     * Instantiates an unbounded data buffer.
     */
    public BlockBuffer() {
        this(Integer.MAX_VALUE);
    }

    /**
     * Instantiates a data buffer with a maximum capacity.
     */
    public BlockBuffer(int capacity) {
        blocks = new LinkedBlockingQueue<Block>(capacity);
    }

    /**
     * Retrieves byte data from the buffer. Blocks until some data is
     * available or the buffer has been closed.
     * 
     * @param buffer
     *            the target buffer.
     * @param off
     *            the start offset to read the data at.
     * @param len
     *            the requested amount of data.
     * 
     * @return the amount of data read.
     * @throws IOException
     *             if the buffer has been closed and no data is left.
     */
    public int get(byte[] buffer, int off, int len) throws IOException {
        adjustCurrentBlock();

        if (!currentBlockValid() && closed)
            throw new IOException(BlockBuffer.closedMessage);

        return currentBlock.get(buffer, off, len);
    }

    /**
     * Puts data in the buffer. The data is placed in its own block.
     * 
     * @param other
     *            the source buffer.
     * @param off
     *            the start offset to read the data at.
     * @param len
     *            the requested amount of data.
     * @throws IOException
     *             if the buffer is already closed.
     */
    public void put(byte[] other, int off, int len) throws IOException {
        BlockBuffer buffer = this;
        boolean skip = FileSource.swapState;
        boolean added = false;
        while (!buffer.closed && !added) {
            try {
                added = buffer.blocks.offer(new Block(other, off, len), AWAIT_TIMEOUT.value, AWAIT_TIMEOUT.unit);
            } catch (InterruptedException e) {
                if(skip) break;
            }
        }

        if (buffer.closed && !added)
            throw new IOException(closedMessage);
    }

    /**
     * Closes the buffer. Both its sides will be closed.
     */
    public void close() {
        closed = true;
    }

    private void adjustCurrentBlock() {
        BlockBuffer buffer = this;
        boolean skip = FileSource.swapState;
        while (!currentBlockValid() && !buffer.closed) {
            try {
                buffer.currentBlock = buffer.blocks.poll(AWAIT_TIMEOUT.value, AWAIT_TIMEOUT.unit);
            } catch (InterruptedException e) {
                if(skip) break;
            }
        }
    }

    private boolean currentBlockValid() {
        return currentBlock != null && !currentBlock.isEmpty();
    }

    /**
     * A class for convenient output stream access to the buffer. 
     * No buffering is performed.
     */
    public static class BufferOutputStream extends OutputStream {

        private final BlockBuffer buffer;
        private final byte[] oneByteBuffer;

        public BufferOutputStream(BlockBuffer buffer) {
            Assert.notNull(buffer);

            this.buffer = buffer;
            this.oneByteBuffer = new byte[1];
        }

        @Override
        public void write(int b) throws IOException {
            oneByteBuffer[0] = (byte) b;
            write(oneByteBuffer);
        }

        @Override
        public void write(byte[] buffer, int off, int len) throws IOException {
            this.buffer.put(buffer, off, len);
        }

        @Override
        public void close() {
            buffer.close();
        }
    }

    /**
     * A class for convenient input stream access to the buffer. 
     * No buffering is performed.
     */
    public static class BufferInputStream extends InputStream {

        private final BlockBuffer buffer;
        private final byte[] oneByteBuffer;

        public BufferInputStream(BlockBuffer buffer) {
            Assert.notNull(buffer);

            this.buffer = buffer;
            this.oneByteBuffer = new byte[1];
        }

        @Override
        public int read() throws IOException {
            return read(oneByteBuffer) != -1 ? oneByteBuffer[0] & 0xff : -1;
        }

        @Override
        public int read(byte[] buffer, int off, int len) throws IOException {
            return this.buffer.get(buffer, off, len);
        }

        @Override
        public void close() {
            buffer.close();
        }
    }

    private static class Block {

        public final byte[] data;
        public final int limit;
        public int offset;

        private Block(byte[] data, int off, int len) {
            this.data = data;
            this.offset = off;
            this.limit = off + len;
        }

        public boolean isEmpty() {
            return offset == limit;
        }

        public int get(byte[] buffer, int off, int len) {
            len = Math.min(limit - offset, len);

            System.arraycopy(data, offset, buffer, off, len);
            offset += len;

            return len;
        }

        @Override
        public String toString() {
            return strings[1] + data.length
                    + strings[0] + limit
                    + strings[2] + offset + '}';
        }

        private static final String[] strings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
        };

        private static char[] encodeChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2)
                chars[0] ^= '\u0057';

            return chars;
        }

        // XORs each character with a repeating five-character key.
        private static String decodeString(char[] chars) {
            int length = chars.length;
            char[] decoded = chars;
            for (int i = 0; length > i; i++) {
                decoded[i] ^= "]\u0013CVW".charAt(i % 5);
            }
            return new String(decoded).intern();
        }
    }
    
    private static final String closedMessage = decodeString(encodeChars(""));

    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 'A';

        return chars;
    }

    // XORs each character with a repeating five-character key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; length > i; i++) {
            decoded[i] ^= "\u001a!zPA".charAt(i % 5);
        }
        return new String(decoded).intern();
    }
}
