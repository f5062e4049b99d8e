/*
 * Transfer strategy that moves text between streams, converting the charset and line endings and
 * optionally compressing the encoded side. An upload reads its input in the platform default
 * charset and writes output encoded in charset, deflated when compressed. A download inflates when
 * compressed, decodes with charset and writes output in the platform default charset. When
 * delimiter equals strings[1], TransferCopier copies the characters unchanged; otherwise
 * LineEndingConverter rewrites the line endings. Errors are caught and passed to the listener with
 * the character count, so neither method throws.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftp.a.Transfer;
import com.elrorio.inet.ftp.a.TransferListener;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Transfer strategy that uses the specified character set and optionally compresses the streams.
 */
public class TextTransfer
    implements Transfer
{

    private static final String defaultCharset;
    private static final int DEFAULT_BUFFER_SIZE = 8092;
    /**
     * Default progress interval: a report about every 1024 characters.
     */
    private static final int DEFAULT_CHUNK_SIZE = 0x400;
    private final String charset;
    private final String delimiter;
    private final int bufferSize;
    private final boolean compressed;
    private final int progressInterval;
    private static final String[] strings;
    static
    {
        String[] clinit = new String[4];
        defaultCharset = fromXorChars(toXorChars(""));
        clinit[0] = fromXorChars(toXorChars(""));
        clinit[1] = fromXorChars(toXorChars(""));
        clinit[2] = fromXorChars(toXorChars(""));
        clinit[3] = fromXorChars(toXorChars(""));
        strings = clinit;
    }

    /**
     * Charset and delimiter must pass Assert.isValidString, and bufferSize and progressInterval
     * must be greater than zero.
     */
    public TextTransfer(String charset, String delimiter, int bufferSize, boolean compressed, int progressInterval)
    {
        Assert.isValidString(charset);
        this.charset = charset;
        Assert.isValidString(delimiter);
        this.delimiter = delimiter;
        Assert.greater(bufferSize, 0L, strings[3]);
        this.bufferSize = bufferSize;
        this.compressed = compressed;
        Assert.greater(progressInterval, 0L, strings[2]);
        this.progressInterval = progressInterval;
    }

    public TextTransfer()
    {
        this(false);
    }

    /**
     * Uses defaultCharset, the delimiter read from the system property named by strings[0], an
     * 8092-byte buffer and the 1024-character progress interval.
     */
    public TextTransfer(boolean compressed)
    {
        this(defaultCharset, System.getProperty(strings[0]), DEFAULT_BUFFER_SIZE, compressed, DEFAULT_CHUNK_SIZE);
    }

    public boolean closesConnection()
    {
        return true;
    }

    /**
     * Converts delimiter into strings[1] on the way out; download does the reverse. The input is
     * closed in all cases, but the output is only finished and flushed, so it stays open.
     */
    public void upload(InputStream input, OutputStream output, TransferListener listener)
    {
        Throwable error = null;
        long total = 0;
        try
        {
            // With no charset given, the reader decodes in the platform default, and the local
            // input is never inflated.
            InputStreamReader reader = new InputStreamReader(wrapInput(input, false));
            OutputStream transferOutput = wrapOutput(output, compressed);
            OutputStreamWriter writer = new OutputStreamWriter(transferOutput, charset);
            total = delimiter.equals(strings[1]) ? new TransferCopier(this, reader, writer, listener, progressInterval).copy()
                                                : new LineEndingConverter(this, reader, writer, listener, delimiter, strings[1], progressInterval).transfer();
            // For a deflated stream, finish writes the remaining compressed data before the flush;
            // without it the receiver would get an incomplete stream.
            finishOutput(transferOutput);
        } catch (Throwable throwable)
        {
            error = throwable;
        } finally
        {
            // These run on success and on failure alike; error stays null and total holds the
            // character count when the copy succeeds.
            IOTools.close(input);
            listener.transferCompleted(this, total, error);
        }
    }


    /**
     * Unlike upload, this method closes the output and leaves the input open.
     */
    public void download(InputStream input, OutputStream output, TransferListener listener)
    {
        Throwable error = null;
        long total = 0;
        try
        {
            // The transfer side is inflated when compressed is set and decoded with charset.
            InputStreamReader reader = new InputStreamReader(wrapInput(input, compressed), charset);
            OutputStreamWriter writer = new OutputStreamWriter(wrapOutput(output, false));
            total = delimiter.equals(strings[1]) ? new TransferCopier(this, reader, writer, listener, progressInterval).copy()
                                                : new LineEndingConverter(this, reader, writer, listener, strings[1], delimiter, progressInterval).transfer();
        }
        catch (Throwable throwable)
        {
            error = throwable;
        } finally
        {
            IOTools.close(output);
            listener.transferCompleted(this, total, error);
        }
    }

    /**
     * Buffers the stream with bufferSize and, when asked, inflates on top of the buffer.
     */
    private InputStream wrapInput(InputStream input, boolean compressed)
    {
        InputStream buffered = new BufferedInputStream(input, bufferSize);
        return compressed ? new InflaterInputStream(buffered) : buffered;
    }

    private OutputStream wrapOutput(OutputStream output, boolean compressed)
    {
        OutputStream buffered = new BufferedOutputStream(output, bufferSize);
        return compressed ? new DeflaterOutputStream(buffered) : buffered;
    }

    /**
     * DeflaterOutputStream.finish completes the compressed data without closing the underlying
     * stream, so the caller keeps control of it.
     */
    private void finishOutput(OutputStream output)
        throws IOException
    {
        if (output instanceof DeflaterOutputStream)
        {
            ((DeflaterOutputStream) output).finish();
        }
        output.flush();
    }

    // String deobfuscation helpers.
    private static char[] toXorChars(String plainString) {
        final char[] chars = plainString.toCharArray();
        char key = '$';
        if (chars.length < 2) {
            chars[0] ^= key;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= "P/_?$".charAt(i % 5);
        }

        return new String(chars).intern();
    }
}
