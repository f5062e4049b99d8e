package com.elrorio.inet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Decodes the "chunked" transfer encoding, including decoding footer headers.
 */

class ChunkedInputStream extends FilterInputStream {

    private DataInputStream dataIn;

    /**
     * Size (in bytes) of current chunk remaining to be read.
     */
    private int chunkRemaining;
    private int bytesRead;
    private byte[] singleByte = new byte[1];

    /**
     * Line delimiter matched by readLine().
     */
    private static final String delimiter = new String(decodeText(decodeChars("")));

    private Vector headerNames = null;
    private Vector headerValues = null;

    /**
     * Error message to use if chunk size is unreadable.
     */
    private static final String badChunkMessage = decodeText(decodeChars(""));

    /**
     * Creates a ChunkedInputStream and sets its input stream to the specified
     * InputStream.
     *
     * @param in an InputStream
     */
    public ChunkedInputStream(InputStream in) {

        super(new DataInputStream(in));

        dataIn = (DataInputStream) this.in;
        chunkRemaining = 0;
        bytesRead = 0;
    }


    public int read() throws IOException {

        int status = read(singleByte, 0, 1);

        if ( status == -1 ) {
            return -1;
        } else {
            return singleByte[0] & 0xFF;
        }
    }

    /**
     * Reads from the stream up to len bytes and copies them into b starting at
     * offset. Returns number of bytes copied.
     *
     * @param b     byte array
     * @param off   offset
     * @param len   desired length
     * @return the actual number of bytes read
     * @throws java.io.IOException on error
     */
    public int read(byte b[], int off, int len)
        throws IOException {

        if (chunkRemaining == 0) {
            if (hasHeaders()) {
                return -1;
            }
            readChunkHeader();
            if (chunkRemaining == 0) {
                return -1;
            }
        }

        int desiredLen = Math.min(chunkRemaining, len);

        int bytesRead = dataIn.read(b, off, desiredLen);

    if ( bytesRead != -1 ) {
        chunkRemaining -= bytesRead;
    }

        return bytesRead;
    }

    /**
     * Reads the chunk size header from the stream and decodes it as a
     * hexadecimal number.
     *
     * @throws java.io.IOException      on error
     */
    private void readChunkHeader() throws IOException {

        String line = readLine();

        while ( line != null && line.length() == 0 ) {
            line = readLine();
        }

        if ( line == null ) {
            throw new EOFException(badChunkMessage);
        }

        String chunkHeader = line.trim();

        try {
            chunkRemaining = Integer.parseInt(chunkHeader, 16);
        } catch (NumberFormatException e) {
            throw new IOException(badChunkMessage);
        }

        bytesRead += chunkRemaining;

        if(chunkRemaining == 0) {
            readTrailers();
        }
    }

    /**
     * Decodes trailers (footer headers) and stores them for later retrieval.
     *
     * @throws java.io.IOException on error
     */
    private void readTrailers() throws IOException {

    headerNames = new Vector();
    headerValues = new Vector();

        String line;
        do {
            line = readLine();

            if ( line == null || line.length() == 0 ) {
                break;
            }

        int pos = line.indexOf(':');

        if ( pos != -1 ) {
            String key = line.substring(0, pos).toLowerCase().trim();
            String value = line.substring(pos + 1).trim();

            headerNames.addElement(key.toLowerCase());
            headerValues.addElement(value);
            }

        } while ( true );
    }

    /**
     * Returns the specified header. Procedure may return null before the body
     * of the response has been completely read.
     *
     * @param headerName name of the header to get info about
     * @return header value associated with the specified header name.
     *         Returns null if header not available.
     */
    public String getHeader(String headerName) {

        if (!hasHeaders()) {
            return null;
        }

        int index = headerNames.indexOf(headerName.toLowerCase());

        if (index == -1) {
            return null;
        }

        return (String) headerValues.elementAt(index);
    }

    /**
     * Returns Enumeration of footer headers. Procedure will return null before
     * the body of the response has been completely read.
     *
     * @return an enumeration of header names (Strings).
     */
    public Enumeration getHeaderNames() {

        if (!hasHeaders()) {
            return null;
        }

        return headerNames.elements();
    }

    public int getTotalRead() {

        if (!hasHeaders()) {
            return -1;
        }

        return bytesRead;
    }

    public boolean hasHeaders() {
        return headerNames != null;
    }

    /**
     * Reads an entire line from the InputStream.
     *
     * @throws java.io.IOException on error
     * @return the line that was read, not including the delimiter, or null
     *         if the stream ended before any character was read
     */
    private String readLine() throws IOException {

        StringBuffer sb = new StringBuffer();

        int endMarkerMatched = 0;

        while ( endMarkerMatched != delimiter.length() ) {

            int c = dataIn.read();

            if (c == -1) {
                if ( sb.length() == 0 && endMarkerMatched == 0 ) {
                    return null;
                }
                break;
            } else if ( (char) c == delimiter.charAt(endMarkerMatched) ) {
        endMarkerMatched++;
				continue;
            }

			if ( endMarkerMatched > 0 ) {
				sb.append(delimiter.substring(0, endMarkerMatched));
				endMarkerMatched = 0;
			}

			sb.append((char) c);
        }

        return sb.toString();
    }

    // Decodes the encoded string constants.
    private static char[] decodeChars(String v) {
        char[] c = v.toCharArray();
        if (c.length < 2) {
            c[0] ^= 0x57;
        }
        return c;
    }
    private static String decodeText(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: { c[i] ^= 0x3A; } break;
                case 1: { c[i] ^= 0x5B; } break;
                case 2: { c[i] ^= 0x34; } break;
                case 3: { c[i] ^= 0x14; } break;
                default: { c[i] ^= 0x57; }
            }
        }
        return new String(c).intern();
    }
}
