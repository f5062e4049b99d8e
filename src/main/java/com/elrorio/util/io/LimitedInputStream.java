package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.Limit;

import java.io.IOException;
import java.io.InputStream;

/**
 * A <code>LimitedInputStream</code> represents and input stream with a maximum
 * number of bytes it will return before it appears to have ended. A <code>LimitedInputStream</code>
 * is created from another <code>InputStream</code>, any byte read from a
 * <code>LimitedInputStream</code> is affected by the state of this stream.
 */
public class LimitedInputStream extends InputStream {

    protected final InputStream base;
    protected final Limit limit;
    protected final boolean owner;
    
    private final static String[] encodedTexts =  new String[]{
    	xorDecode(toXorChars("")), 
    	xorDecode(toXorChars("")), 
    	xorDecode(toXorChars("")) };


    /**
     * Constructs a <code>LimitedInputStream</code> from the specified parameters.
     * <p>
     * @param is   <code>InputStream<code/> to use as the source data for the stream
     * @param size size in bytes of the stream
     * @param owner indicates if the stream is responsible for closing the source stream
     */
    public LimitedInputStream(InputStream is, long size, boolean owner) {
        Assert.notNull(is);
        base = is;
        limit = new Limit(size);
        this.owner = owner;
    }

    /**
     * Returns the number of bytes available to be read (size), from the current
     * position to from the end of the stream.
     *
     * @return number of bytes available to reading
     * @throws IOException if an IO error occurs
     */
    public int available() throws IOException {
        return (int) Math.min(limit.remained(), base.available());
    }

    /**
     * Reads the next byte from the stream and updates the current position
     *
     * @return the next byte from the stream or -1 if the end of the stream has been reached
     * @throws IOException if an IO error occurs
     */
    public int read() throws IOException {
        if (limit.isExceeded()) {
            return -1;
        }
        final int i = base.read();
        limit.increment();
        return i;
    }

    /**
     * Reads upto some number of bytes from the stream and stores them to the specified
     * byte array <code>buffer</code> beginning at <code>offset</code>. Where the
     * total number of bytes read is limited to a maximum of <code>length</code> and
     * also the number of bytes reading from the stream. The current position of the stream is
     * updated.
     *
     * @param buffer   byte array to store data into
     * @param offset offset value to start storing data into the byte array
     * @param length  number of bytes to read
     * @throws IOException if an IO error occurs
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        Assert.isValidArray(buffer, offset, length);

        if (limit.isExceeded()) {
            return -1;
        }

        final int l = (int) Math.min(limit.remained(), length);
        final int r = base.read(buffer, offset, l);
        if (r != -1) {
        	limit.increment(r);
        }
        return r;
    }

    /**
     * Closes the underlying stream if this stream owns it. Otherwise, the stream is not closed and no action is taken.
     */
    public void close() throws IOException {
        if (!owner) {
        	return;
        }
        base.close();
    }

    /**
     * Returns the number of bytes remaining in the stream and not read.
     *
     * @return the number of bytes remaining in the stream
     */
    public long remained() {
        return limit.remained();
    }

    public String toString() {
        return encodedTexts[2] + base +
                encodedTexts[1] + limit +
                encodedTexts[0] + owner +
                '}';
    }
    
    private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) chars[0] = (char) (chars[0] ^ 'R');
		return chars;
	}
	
	private static String xorDecode(char[] text) {
		char[] chars = text;
		int modified, length = chars.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
			case 0:
				modified = text[i] ^ '\u000F';
				break;
			case 1:
				modified = text[i] ^ 'n';
				break;
			case 2:
				modified = text[i] ^ 'b';
				break;
			case 3:
				modified = text[i] ^ 'w';
				break;
			default:
				modified = text[i] ^ 'R';
				break;
			}
			text[i] = (char) modified;
		}
		return new String(text).intern();
	}

}
