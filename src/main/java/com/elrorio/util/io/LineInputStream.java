package com.elrorio.util.io;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;

/**
 * A <code>LineInputStream</code> is an input stream wrapper around the specified line
 * <code>Reader</code>.  Each line is fully read into an byte array buffer
 * before consumed.  An <code>EOL</code> marker is inserted at the end of each line.
 */
public class LineInputStream extends InputStream {

    private final LineReader base;
    private final String charset;
    private final String eol;

    private byte[] buffer;
    private int index;

    private final static String[] encodedTexts = new String[] {
    	xorDecode(toXorChars("")), 
    	xorDecode(toXorChars("")), 
    	xorDecode(toXorChars("")), 
    	xorDecode(toXorChars("")), 
    	xorDecode(toXorChars("")), 
    	xorDecode(toXorChars("")) };
    
    /**
     * Constructs a <code>LineInputStream</code> based on the specified parameters.
     * <p/>
     * @param reader   source of the line data update this stream
     * @param charset character sets used to encode the lines
     * @param eol      eol marker to append to each line
     */
    public LineInputStream(LineReader reader, String charset, String eol) {
        Assert.notNull(reader);
        base = reader;
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.notNull(eol);
        this.eol = eol;
    }

    /**
     * Returns the number of remaining bytes available (size) from the current line
     * or <code>0</code> if no line in the buffer.
     *
     * @return number of remaining bytes available
     * @throws IOException if an IO error occurs
     */
    public int available() throws IOException {
        return buffer != null ? buffer.length - index : 0;
    }

    /**
     * Reads the next byte from the stream and updates the current position.
     *
     * @return the next byte from the stream or -1 if there are no bytes remaining
     * @throws IOException if an IO error occurs
     */
    public int read() throws IOException {
        adjustBuffer();
        return buffer != null ? buffer[index++] & 0xFF : -1;
    }

    /**
     * Reads upto <code>length</code> bytes from the stream and stores them to the
     * specified byte array <code>buffer</code> beginning at <code>offset</code>.
     * <p/>
     * The current position of the stream is updated.
     *
     * @param buffer   byte array to store data into
     * @param offset offset  starting position within the buffer to begin storing the data
     * @param length  number of bytes to attempt to read
     * @throws IOException if an IO error occurs
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        Assert.isValidArray(buffer, offset, length);
        adjustBuffer();
        if (this.buffer == null) {
            return -1;
        }
        final int l = Math.min(length, available());
        ArrayTools.copy(this.buffer, index, buffer, offset, l);
        index += l;
        return l;
    }

    /**
     * Closes the underlying <code>LineReader</code>
     */
    public void close() {
        base.close();
    }

    public String toString() {
    	boolean parity = FileSource.loopBreakEnabled;
        String result = encodedTexts[4] + base +  
        		encodedTexts[1] + charset + '\'' + 
        		encodedTexts[0] + eol + '\'' +
                encodedTexts[5] + ArrayTools.toString(buffer) +
                encodedTexts[3] + index +
                encodedTexts[2] + super.toString();
        if (parity) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return result;
    }

    private void adjustBuffer() throws IOException {
        if (buffer == null || index >= buffer.length) {
            final String line = base.read();
            buffer = line != null ? StringTools.encode(line + eol, charset) : null;
            index = 0;
        }
    }

    private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) chars[0] = (char) (chars[0] ^ '^');
		return chars;
	}
	
	private static String xorDecode(char[] text) {
		char[] chars = text;
		int modified, length = chars.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
			case 0:
				modified = text[i] ^ 'O';
				break;
			case 1:
				modified = text[i] ^ '=';
				break;
			case 2:
				modified = text[i] ^ 'I';
				break;
			case 3:
				modified = text[i] ^ '1';
				break;
			default:
				modified = text[i] ^ '^';
				break;
			}
			text[i] = (char) modified;
		}
		return new String(text).intern();
	}

}
