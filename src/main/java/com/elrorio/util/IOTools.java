package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.Properties;
import java.util.logging.Level;

/**
 * I/O Tools.
 */
public class IOTools {

    public static final int EOF = -1;

    /**
     * Converts the throwable to an I/O exception.
     *
     * @param throwable source exception
     * @return the same exception if it is an I/O exception, otherwise a new I/O exception caused by it
     */
    public static IOException ioException(final Throwable throwable) {
        if (throwable instanceof IOException) {
            return (IOException) throwable;
        }
        final IOException ex = new IOException(throwable.getMessage());
        ex.initCause(throwable);
        return ex;
    }

    /**
     * Closes this stream and releases any system resources associated with it.
     *
     * @param stream the stream to close (may be null or already closed)
     */
    public static void close(final InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Throwable exc) {
            logError(strings[4], exc);
        }
    }

    /**
     * Closes this stream and releases any system resources associated with it.
     *
     * @param stream the stream to close (may be null or already closed)
     */
    public static void close(final OutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Throwable exc) {
            logError(strings[4], exc);
        }
    }

    /**
     * Closes this reader and releases any system resources associated with it.
     *
     * @param reader reader to close (may be null or already closed)
     */
    public static void close(final Reader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (Throwable exc) {
            logError(strings[2], exc);
        }
    }

    /**
     * Closes this writer and releases any system resources associated with it.
     *
     * @param writer writer to close (may be null or already closed)
     */
    public static void close(final Writer writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (Throwable exc) {
            logError(strings[10], exc);
        }
    }

    /**
     * Closes this socket and releases any system resources associated with it.
     *
     * @param socket socket to close (may be null or already closed)
     */
    public static void close(final Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Throwable exc) {
            logError(strings[9], exc);
        }
    }

    /**
     * Closes this socket and releases any system resources associated with it.
     *
     * @param socket ServerSocket to close (may be null or already closed)
     */
    public static void close(final ServerSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Throwable exc) {
            logError(strings[9], exc);
        }
    }

    /**
     * Close datagram socket.
     *
     * @param socket DatagramSocket to close (may be null or already closed)
     */
    public static void close(final DatagramSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (Throwable exc) {
            logError(strings[9], exc);
        }
    }

    /**
     * Closes this closeable and releases any system resources associated with it.
     *
     * @param closeable the closeable to close (may be null or already closed)
     */
    public static void close(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            logError(strings[3], e);
        }
    }

    /**
     * Closes this file.
     *
     * @param file the file to close (may be null or already closed)
     */
    public static void close(final RandomAccessFile file) {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (Throwable exc) {
            logError(strings[11], exc);
        }
    }

    /**
     * Closes this channel and releases any system resources associated with it.
     *
     * @param channel the channel to close (may be null or already closed)
     */
    public static void close(final Channel channel) {
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (Throwable e) {
            logError(strings[5], e);
        }
    }

    /**
     * Reads the next byte of data from the input stream. 
     * The value byte is returned as an <code>int</code> in the range <code>0</code> to <code>0xFF</code>. 
     *
     * @param input source input stream to read from 
     * @return the next byte of data
     * @throws IOException throws in case of I/O problem or if the end of the stream is reached
     */
    public static int read(final InputStream input) throws IOException {
        int val = input.read();
        if (val == IOTools.EOF) {
            throw new EOFException();
        }
        return val & 0xFF;
    }

    /**
     * Attempts to read {@code array.length} elements of input stream starting from 0 offset.
     *
     * @param buffer input array
     * @param input  source input stream to read from
     * @return the same buffer
     * @see #read(byte[], int, int, java.io.InputStream)
     */
    public static byte[] read(final byte[] buffer, final InputStream input) throws IOException {
        return read(buffer, 0, buffer.length, input);
    }

    /**
     * Attempts to read {@code length} elements of input stream starting from {@code offset}.
     *
     * @param buffer input array
     * @param offset start offset
     * @param length maximum number
     * @param input  source input stream to read from
     * @return the same buffer
     */
    public static byte[] read(final byte[] buffer, final int offset, final int length, final InputStream input) throws IOException {
        Assert.isValidArray(buffer, offset, length);

        int pos = offset;
        int remain = length;
        while (remain > 0) {
            final int read = input.read(buffer, pos, remain);
            if (read == IOTools.EOF) {
                throw new EOFException();
            }
            pos += read;
            remain -= read;
        }
        return buffer;
    }

    /**
     * Attempts to read {@code length} elements of input stream and copy values to buffer.
     *
     * @param buffer buffer to copy data to
     * @param length maximum number of elements to read
     * @param input  source input stream to read from
     */
    public static void read(final Buffer buffer, final int length, final InputStream input) throws IOException {
        if (buffer.available() < length) {
            buffer.allocate(length);
        }
        read(buffer.getBuffer(), buffer.getLength(), length, input);
        buffer.setLength(buffer.getLength() + length);
    }

    /**
     * Reads a byte sequence <code>input</code> until delimiter sequence encountered or all buffer data read.
     * 
     * @param input input to read
     * @param delimiterBytes delimiter value
     * @param includeDelimiter if false delimiter will be not added to the buffer
     *
     * @return a input sequence or <code>null</code> if end of stream was reached and they is no data to read.
     */
    public static byte[] readSequence(final InputStream input, final byte[] delimiterBytes, final boolean includeDelimiter) throws IOException {
        byte[] res = null;
        final Buffer buffer = new Buffer(64);
        final int bytesRead = readSequence(input, buffer, delimiterBytes, includeDelimiter, Integer.MAX_VALUE);
        if (bytesRead != -1) {
            res = buffer.toByteArray();
        }
        return res;
    }

    /**
     * Finds a sequence <code>delimiter</code> in <code>input</code>.
     * <pre>
     * buffer.delete();
     * int bytes = readSequence( input, buffer, delimiter, includeDelimiter );
     * </pre>
     *
     * Reads a byte sequence <code>input</code> until delimiter sequence encountered or all buffer data read.
     *
     * @param input input to read
     * @param delimiterBytes delimiter value
     * @param includeDelimiter if false delimiter will be not added to the buffer
     * @param buffer where to put a sequence
     *
     * @return a positive number of bytes read to appropriate buffer
     *         <code>-1</code> if end of stream was reached and they is no data to read.
     */
    public static int readSequence(final InputStream input,
                                   final Buffer buffer,
                                   final byte[] delimiterBytes,
                                   final boolean includeDelimiter) throws IOException {
        return readSequence(input, buffer, delimiterBytes, includeDelimiter, Integer.MAX_VALUE);
    }

    /**
     * Reads a byte sequence <code>input</code> until delimiter sequence encountered or all buffer data read.
     *
     * @param input input to read
     * @param delimiterBytes delimiter value
     * @param includeDelimiter if false delimiter will be not added to the buffer
     * @param buffer where to put a sequence
     * @param maxSequenceLength maximum sequence length to read, must be greater than 0
     *
     * @return a positive number of bytes read to appropriate buffer,
     *         <code>-1</code> if end of stream was reached and they is no data to read.
     */
    public static int readSequence(final InputStream input,
                                   final Buffer buffer,
                                   final byte[] delimiterBytes,
                                   final boolean includeDelimiter,
                                   final int maxSequenceLength) throws IOException {
        Assert.greater(delimiterBytes.length, 0L, strings[0]);
        Assert.greater(maxSequenceLength, 0L, strings[1]);

        boolean firstByte = false;
        int byteReaded = 0;
        int b = input.read();
        while (b != IOTools.EOF) {
            firstByte = true;
            byteReaded++;
            buffer.append((byte) b);

            boolean matchedDelimiter = false;
            int matchPos = 0;
            while ((byte) b == delimiterBytes[matchPos]) {
                matchPos++;
                if (matchPos == delimiterBytes.length) {
                    matchedDelimiter = true;
                    break;
                }
                b = input.read();
                byteReaded++;
                buffer.append((byte) b);
                if (b == IOTools.EOF) {
                    break;
                }
            }
            if (matchedDelimiter || byteReaded >= maxSequenceLength || b == IOTools.EOF) {
                break;
            }
            b = input.read();
        }

        if (!includeDelimiter) {
            if (firstByte && buffer.endsWith(delimiterBytes)) {
                buffer.delete(buffer.getLength() - delimiterBytes.length);
                byteReaded -= delimiterBytes.length;
            }
        }

        return firstByte ? byteReaded : IOTools.EOF;
    }

    /**
     * Reads a char sequence <code>input</code> until delimiter sequence encountered or all buffer data read.
     *
     * @param input input to read
     * @param delimiter delimiter value
     * @param includeDelimiter if false delimiter will be not added to the buffer
     * @param buffer where to put a sequence
     *
     * @return a positive number of chars read to appropriate buffer,
     *         <code>-1</code> if end of stream was reached and they is no data to read.
     */
    public static int readSequence(final Reader input,
                                   final StringBuffer buffer,
                                   final String delimiter,
                                   final boolean includeDelimiter) throws IOException {
        return readSequence(input, buffer, delimiter, includeDelimiter, Integer.MAX_VALUE);
    }

    /**
     * Reads a char sequence from <code>input</code> until delimiter sequence encountered or all buffer data read.
     *
     * @param input input to read
     * @param delimiter delimiter value
     * @param includeDelimiter if false delimiter will be not added to the buffer
     * @param buffer where to put a sequence
     * @param maxSequenceLength maximum sequence length to read, must be greater than 0
     *
     * @return a positive number of chars read to appropriate buffer,
     *         <code>-1</code> if end of stream was reached and they is no data to read.
     */
    public static int readSequence(final Reader input,
                                   final StringBuffer buffer,
                                   final String delimiter,
                                   final boolean includeDelimiter,
                                   final int maxSequenceLength) throws IOException {
        Assert.greater(delimiter.length(), 0L, strings[7]);
        Assert.greater(maxSequenceLength, 0L, strings[8]);

        boolean firstByte = false;
        int byteReaded = 0;
        int b = input.read();
        while (b != IOTools.EOF) {
            firstByte = true;
            byteReaded++;
            buffer.append((char) b);

            boolean matchedDelimiter = false;
            int matchPos = 0;
            while ((char) b == delimiter.charAt(matchPos)) {
                matchPos++;
                if (matchPos == delimiter.length()) {
                    matchedDelimiter = true;
                    break;
                }
                b = input.read();
                byteReaded++;
                buffer.append((char) b);
                if (b == IOTools.EOF) {
                    break;
                }
            }
            if (matchedDelimiter || byteReaded >= maxSequenceLength || b == IOTools.EOF) {
                break;
            }
            b = input.read();
        }

        if (!includeDelimiter) {
            if (firstByte && buffer.toString().lastIndexOf(delimiter) == buffer.length() - delimiter.length()) {
                buffer.delete(buffer.length() - delimiter.length(), buffer.length());
                byteReaded -= delimiter.length();
            }
        }

        return firstByte ? byteReaded : IOTools.EOF;
    }

    /**
     * Reads from the given file input stream to an array of bytes.
     *
     * @param file the file to readFile
     * @return an array of bytes containing the file contents
     */
    public static byte[] readFile(final InputStream file) throws IOException {
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            IOTools.copy(file, output);
            return output.toByteArray();
        } finally {
            IOTools.close(file);
        }
    }

    /**
     * Reads from the given file to an array of bytes.
     *
     * @param file the file to readFile
     * @return an array of bytes containing the file contents
     * @see #readFile(java.io.InputStream)
     */
    public static byte[] readFile(final File file) throws IOException {
        return readFile(new FileInputStream(file));
    }

    /**
     * Reads from the given file reader to a string.
     *
     * @param file the file to readFile
     * @return a string containing the file contents
     */
    public static String readFile(final Reader file) throws IOException {
        try {
            final StringWriter output = new StringWriter();
            IOTools.copy(file, output);
            return output.toString();
        } finally {
            IOTools.close(file);
        }
    }

    /**
     * Reads from the given file to a string.
     *
     * @param file the file to readFile
     * @param encoding the file encoding
     *
     * @return a string containing the file contents
     * @see #readFile(java.io.Reader)
     */
    public static String readFile(final File file, final String encoding) throws IOException {
        return readFile(new InputStreamReader(new FileInputStream(file), encoding));
    }

    /**
     * Writes the given array of bytes into the specified output stream.
     *
     * @param content    the array of bytes to be written
     * @param fileOutput the output stream to which the array of bytes is to be written
     */
    public static void writeFile(final byte[] content, final OutputStream fileOutput) throws IOException {
        try {
            fileOutput.write(content);
        } finally {
            IOTools.close(fileOutput);
        }
    }

    /**
     * Writes the given array of bytes into the specified file.
     *
     * @param content    the array of bytes to be written
     * @param fileOutput the file to which the array of bytes is to be written
     */
    public static void writeFile(final byte[] content, final File fileOutput) throws IOException {
        writeFile(content, new FileOutputStream(fileOutput));
    }

    /**
     * Writes the given string into the specified writer.
     *
     * @param content    the string to be written
     * @param fileOutput the writer to which the string is to be written
     */
    public static void writeFile(final String content, final Writer fileOutput) throws IOException {
        try {
            fileOutput.write(content);
        } finally {
            IOTools.close(fileOutput);
        }
    }

    /**
     * Writes the given string into the specified file.
     *
     * @param content    the string to be written
     * @param fileOutput the file to which the string is to be written
     * @param encoding   the file encoding
     */
    public static void writeFile(final String content, final File fileOutput, final String encoding) throws IOException {
        writeFile(content, new OutputStreamWriter(new FileOutputStream(fileOutput), encoding));
    }

    /**
     * Writes properties to file.
     *
     * @param properties properties to write
     * @param comments   comments
     * @param file       file to write to
     */
    public static void writePropertiesFile(final Properties properties, final String comments, final File file) throws IOException {
        final FileOutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, comments);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Reads properties file.
     *
     * @param file file to readFile from
     */
    public static Properties readPropertiesFile(final File file) throws IOException {
        final FileInputStream in = new FileInputStream(file);
        final Properties properties = new Properties();
        try {
            properties.load(in);
        } finally {
            IOTools.close(in);
        }
        return properties;
    }

    /**
     * Reads properties file.
     *
     * @param filePath path of the file to readFile from
     */
    public static Properties readPropertiesFile(final String filePath) throws IOException {
        return readPropertiesFile(new File(filePath));
    }

    /**
     * Reads properties resource.
     *
     * @param clazz        source class to load resource
     * @param resourceName name of the resource
     */
    public static Properties readPropertiesResource(final Class clazz, final String resourceName) throws IOException {
        final InputStream in = clazz.getResourceAsStream(resourceName);
        final Properties properties = new Properties();
        try {
            properties.load(in);
        } finally {
            IOTools.close(in);
        }
        return properties;
    }

    /**
     * Copy a stream all its data from <code>in</code> to <code>out</code>. The buffer size is 1kb.
     *
     * @param input source stream
     * @param output receiver stream
     * @return number of bytes copied
     *
     * @see #copy(java.io.InputStream, java.io.OutputStream, int)
     */
    public static long copy(final InputStream input, final OutputStream output) throws IOException {
        return copy(input, output, 1024);
    }

    /**
     * Copy a stream all its data from <code>in</code> to <code>out</code>.
     *
     * @param input source stream
     * @param output receiver stream
     * @return number of bytes copied
     */
    public static long copy(final InputStream input, final OutputStream output, final int bufferSize) throws IOException {
        final byte[] buffer = new byte[bufferSize];
        long ret = 0L;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            ret += n;
        }
        return ret;
    }

    /**
     * Copy a stream all its data from <code>in</code> to <code>out</code>.
     *
     * @param input source stream
     * @param output destination stream
     * @return number of chars copied
     */
    public static long copy(final Reader input, final Writer output) throws IOException {
        final char[] buffer = new char[32];
        long ret = 0L;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            ret += n;
        }
        return ret;
    }

    public static void copy(final BufferedReader input, final BufferedWriter output) throws IOException {
        String line;
        while ((line = input.readLine()) != null) {
            output.write(line);
            output.newLine();
        }
        output.flush();
    }

    public static long copy(final File in, final File out) throws IOException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            inStream = new FileInputStream(in);
            outStream = new FileOutputStream(out);
            return copy(inStream, outStream);
        } finally {
            IOTools.close(inStream);
            IOTools.close(outStream);
        }
    }

    //prevent external instantiation
    private IOTools() {
    }

    //************************************** OBFUSCATED STUFF **************************************

    private static void logError(final String msg, final Throwable e) {
        java.util.logging.Logger.getLogger(strings[6]).log(Level.WARNING, msg, e);
    }

    private static char[] toCharBuffer(final String stringValue){
        final char[] buffer = stringValue.toCharArray();
        if(buffer.length < 2 ){
            return new char[] {(char)(buffer[0] ^ 0x72)};        //re-obf
        }
        else {
            return buffer;
        }
    }

    // XORs each char with a repeating five-value key
    private static String decodeString(final char[] str){
        final char[] result = str;
        for (int i=0, l; i < (l=result.length); i++ ) {
            result[i] ^= (i%5 == 0) ? 0x2c : ((i%5 == 1) ? 0x73 : ((i%5 == 2) ? 0x1d : (((i%5) == 3 ? 0x73 : 0x72))));
        }
        return new String(result).intern();
    }

    private static final String[] strings = new String[] {
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
            decodeString(toCharBuffer("")),//$NON-NLS-1$
    };

}
