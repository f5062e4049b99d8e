package com.elrorio.util;

import java.util.Enumeration;

/**
 * Splits a {@link ByteBuffer} at each occurrence of a delimiter byte sequence. The part after a delimiter
 * that ends the buffer is no token.
 */
public class ByteBufferTokenizer implements Enumeration<Object> {

    private final ByteBuffer buffer;
    private final byte[] delimiter;
    private final boolean returnEmpty;
    private final boolean returnDelimiters;
    private int position;
    private boolean delimiterNext;

    /**
     * Splits without returning empty tokens or delimiters.
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter) {
        this(buffer, delimiter, false);
    }

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean returnEmpty) {
        this(buffer, delimiter, returnEmpty, false);
    }

    /**
     * @param buffer the bytes to split
     * @param delimiter the byte sequence between tokens
     * @param returnEmpty true to return the empty tokens between two delimiters or before the first
     * @param returnDelimiters true to return each delimiter as a token too
     */
    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean returnEmpty,
                               boolean returnDelimiters) {
        Assert.notNull(buffer);
        Assert.isTrue(delimiter.length > 0, null);
        this.buffer = buffer;
        // Copied, so later changes to the caller's array can't change the delimiter.
        this.delimiter = delimiter.clone();
        this.returnEmpty = returnEmpty;
        this.returnDelimiters = returnDelimiters;
        // Leading delimiters are skipped now, so hasMoreElements is right before the first call.
        skipEmpty();
    }

    public boolean hasMoreElements() {
        // A pending delimiter is a token even when nothing follows it.
        return delimiterNext || position < buffer.length();
    }

    public Object nextElement() {
        return nextToken();
    }

    /**
     * @return the next token
     * @throws java.util.NoSuchElementException if no token is left
     */
    public ByteBuffer nextToken() {
        if (!hasMoreElements()) {
            throw new java.util.NoSuchElementException();
        }
        if (delimiterNext) {
            delimiterNext = false;
            // The delimiter's bytes are passed only now, after it was handed out as a token.
            position += delimiter.length;
            skipEmpty();
            return new ByteBuffer(delimiter);
        }
        int end = buffer.indexOf(delimiter, position);
        if (end == -1) {
            // With no further delimiter, the last token runs to the buffer's end.
            end = buffer.length();
        }
        ByteBuffer token = buffer.getBuffer(position, end);
        position = end;
        // A delimiter at the very end yields no empty token. E.g. "a,b," split at "," gives "a"
        // and "b", even with returnEmpty.
        if (end < buffer.length()) {
            if (returnDelimiters) {
                delimiterNext = true;
            } else {
                position += delimiter.length;
                skipEmpty();
            }
        }
        return token;
    }

    private void skipEmpty() {
        if (!returnEmpty) {
            // Without returnDelimiters, a run is skipped whole, so "a,,b" gives "a" and "b". With
            // returnDelimiters, the first delimiter is flagged and each later one is flagged in
            // turn.
            while (buffer.indexOf(delimiter, position) == position) {
                if (returnDelimiters) {
                    delimiterNext = true;
                    return;
                }
                position += delimiter.length;
            }
        }
    }
}
