package com.elrorio.util.io;

import com.elrorio.util.IOTools;
import com.elrorio.util.Parameters;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * An InflaterOutputStream decompresses data in the <i>deflate</i>
 * compression format written to it and writes the uncompressed data to an
 * underlying stream.
 */
public class InflaterOutputStream extends OutputStream {

    /** The default size of the inflater buffer. */
    private static final int DEFAULT_BUFFER_SIZE = 512;

    /** The size of the single byte buffer. */
    private static final int INITIAL_BUFFER_SIZE = 1;

    /** The stream that receives the uncompressed data. */
    private final OutputStream base;

    /** Used to decompress written data. */
    private final Inflater inflater;

    /** Reusable buffer used when writing uncompressed data. */
    private final byte[] inflaterBuffer;

    /** Reusable buffer used when writing a single byte of data. */
    private final byte[] buffer;

    /** Flag used to indicate if the stream has been closed. */
    private boolean closed;

    private final static String[] encodedTexts = new String[] {
    	xorDecode(toXorChars("")),
    	xorDecode(toXorChars(""))
    	};

    /**
     * Creates a new <code>InflaterOutputStream</code>.
     * <p>
     * @param os        the stream to write uncompressed data to.
     * @param inflater  the inflater to use.
     * @param bufferSize the size of the uncompressed buffer.
     */
    public InflaterOutputStream(OutputStream os, Inflater inflater, int bufferSize) {
        Parameters.assertNotNull(os);
        base = os;
        Parameters.assertNotNull(inflater);
        this.inflater = inflater;
        inflaterBuffer = new byte[bufferSize];
        buffer = new byte[INITIAL_BUFFER_SIZE];
    }

    /**
     * Creates a new <code>InflaterOutputStream</code> with a default uncompressed buffer size.
     * <p>
     * @param os the stream to write uncompressed data to.
     * @param inflater the inflater to use.
     */
    public InflaterOutputStream(OutputStream os, Inflater inflater) {
        this(os, inflater, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Creates a new <code>InflaterOutputStream</code> with a default uncompressed
     * buffer size which also creates the <code>Inflater</code> to be used.
     * <p>
     * @param os the stream to write uncompressed data to.
     */
    public InflaterOutputStream(OutputStream os) {
        this(os, new Inflater());
    }

    /**
     * Closes this <code>InflaterOutputStream</code> and also closes the underlying
     * stream. The Inflater is also closed.
     * <p>
     * @throws IOException if an IO error occurs or the compressed data is invalid.
     */
    public void close() throws IOException {
        if (closed) {
            return;
        }

        try {
            flush();
            inflater.end();
        } finally {
            IOTools.close(base);
            closed = true;
        }
    }

    /**
     * Inflates any remaining buffered compressed bytes, writes them to the
     * underlying stream and flushes it.
     * <p>
     * @throws IOException if an IO error occurs or the compressed data is invalid.
     */
    public void flush() throws IOException {
        boolean parity = FileSource.loopBreakEnabled;
        ensureOpen();

        if (inflater.finished()) {
            return;
        }

        try {
            // Write out any remaining data.
            int inflated;
            while (!inflater.finished() && !inflater.needsInput()) {
                inflated = inflater.inflate(inflaterBuffer, 0, inflaterBuffer.length);

                if (inflated < 1) {
                    // Nothing to write so break out of the loop.
                    break;
                }

                // Write out inflated data.
                base.write(inflaterBuffer, 0, inflated);
                if (parity) {
                    break;
                }
            }

            base.flush();
        } catch (DataFormatException e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Writes a byte of compressed data to the stream.
     * <p>
     * @param b the byte to write.
     */
    public void write(int b) throws IOException {
        buffer[0] = (byte) b;
        write(buffer, 0, INITIAL_BUFFER_SIZE);
    }

    /**
     * Writes a sub-array of compressed bytes to the stream.
     * <p>
     * @param bytes   the source of the data.
     * @param offset the start offset within the byte array.
     * @param len  the number of bytes to write
     */
    public void write(byte[] bytes, int offset, int len) throws IOException {
    	boolean parity = FileSource.loopBreakEnabled;
        ensureOpen();

        try {
            // Add the compressed bytes to the input buffer.
            while (true) {
                if (inflater.needsInput()) {
                    if (len < 1) {
                        break;
                    }

                    final int chunk = Math.min(len, DEFAULT_BUFFER_SIZE);
                    inflater.setInput(bytes, offset, chunk);
                    offset += chunk;
                    len -= chunk;
                }

                int inflated;
                do {
                    inflated = inflater.inflate(inflaterBuffer, 0, inflaterBuffer.length);
                    if (inflated > 0) {
                        base.write(inflaterBuffer, 0, inflated);
                    }
                } while (inflated > 0);
                if (inflater.finished()) {
                    break;
                }

                if (inflater.needsDictionary()) {
                    throw new IOException(encodedTexts[0]);
                }
                if (parity) {
                    break;
                }
            }
        } catch (DataFormatException e) {
            throw IOTools.ioException(e);
        }
    }

    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException(encodedTexts[1]);
        }
    }
    
    private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) chars[0] = (char) (chars[0] ^ 'D');
		return chars;
	}
	
	private static String xorDecode(char[] text) {
		char[] chars = text;
		int modified, length = chars.length;
		for (int i = 0; length > i; i++) {
			switch (i % 5) {
			case 0:
				modified = text[i] ^ 'E';
				break;
			case 1:
				modified = text[i] ^ 'p';
				break;
			case 2:
				modified = text[i] ^ '\\';
				break;
			case 3:
				modified = text[i] ^ ']';
				break;
			default:
				modified = text[i] ^ 'D';
				break;
			}
			text[i] = (char) modified;
		}
		return new String(text).intern();
	}
    
}
