package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A <code>FileOutputStream</code> is a file output stream for writing data to
 * a <code>File</code>.  A <code>FileOutputStream</code> is
 * opened by specifying the file to write to and the position at which writing starts;
 * the file is truncated to that position.
 */
public class FileOutputStream extends OutputStream {

    protected final RandomAccessFile file;
    private static final String encodedText = xorDecode(toXorChars(""));

    /**
     * Constructs a <code>FileOutputStream</code> from the specified parameters.
     * @param name name of the file underlying the stream
     * @param size position in bytes at which writing starts
     * @throws IOException if an IO error occurs
     */
    public FileOutputStream(String name, long size) throws IOException {
        this(new File(name), size);
    }

    /**
     * Constructs a <code>FileOutputStream</code> from the specified parameters.
     * @param file file underlying the stream
     * @param size position in bytes at which writing starts
     * @throws IOException if an IO error occurs
     */
    public FileOutputStream(File file, long size) throws IOException {
        Assert.notNull(file);
        this.file = new RandomAccessFile(file, encodedText);
        try {
            this.file.seek(size);
            this.file.setLength(size);
        } catch (IOException e) {
            this.close();
            throw e;
        }
    }

    /**
     * Closes the underlying file.
     */
    public void close() {
        IOTools.close(file);
    }

    /**
     * Writes the specified byte <code>b</code> to the current position in the stream.
     * @param b byte to write out the file
     * @throws IOException if an IO error occurs
     */
    public void write(int b) throws IOException {
        file.write(b);
    }

    /**
     * Writes <code>length</code> bytes from the specified byte array starting at
     * <code>offset</code> to the current position in the stream.
     * @param b        byte array containing the bytes to write stream
     * @param offset   offset within the byte array to read data from
     * @param len    number of bytes to write
     * @throws IOException if an IO error occurs
     */
    public void write(byte[] b, int offset, int len) throws IOException {
        file.write(b, offset, len);
    }
    
    private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) chars[0] = (char) (chars[0] ^ '=');
		return chars;
	}
	
	private static String xorDecode(char[] text) {
		char[] chars = text;
		int modified, length = chars.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
			case 0:
				modified = text[i] ^ 'W';
				break;
			case 1:
				modified = text[i] ^ '\u001D';
				break;
			case 2:
				modified = text[i] ^ 'l';
				break;
			case 3:
				modified = text[i] ^ '2';
				break;
			default:
				modified = text[i] ^ '=';
				break;
			}
			text[i] = (char) modified;
		}
		return new String(text).intern();
	}
    
}
