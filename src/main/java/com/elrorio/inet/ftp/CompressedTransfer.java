/*
 * Copies data from a source stream to a target stream in chunks, optionally with ZLIB compression
 * from java.util.zip: upload deflates what it writes, and download inflates what it reads. Both
 * directions buffer the two streams and report each chunk and the running total to the
 * TransferListener. Each catches any Throwable and finishes in a finally block with one
 * transferCompleted call carrying that Throwable, or null on success. No terminator is written
 * into the data, so the copy loops end only at end of stream.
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
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Compressed transfer mode.
 * The data may be compressed using <i>ZLIB</i> data compression.
 * <p/>
 * Compressed transfer is binary transfer mode.
 */
public final class CompressedTransfer implements Transfer {

    /**
     * Defaults for the shorter constructors: the smaller value is the chunk size and the larger is
     * the stream buffer size.
     */
    private static final int SMALL_BUFFER_SIZE = 1024;
    private static final int LARGE_BUFFER_SIZE = 8092;

    private final int chunkSize;
    private final int streamBufferSize;
    private final boolean compress;

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    /**
     * Creates instance of class CompressedTransfer with specified arguments.
     *
     * @param streamBufferSize size of the stream buffers.
     * @param chunkSize        maximum size of data chunk passed to <tt>TransferListener</tt>.
     * @param compress         <tt>true</tt> if compressed mode should be used.
     */
    public CompressedTransfer(int streamBufferSize, int chunkSize, boolean compress) {
        // Both sizes must be above zero. With a zero chunk size the buffer would be empty,
        // InputStream.read would return 0 rather than -1, and the copy loops would never end.
        Assert.greater(streamBufferSize, 0L, strings[1]);
        this.streamBufferSize = streamBufferSize;
        Assert.greater(chunkSize, 0L, strings[0]);
        this.chunkSize = chunkSize;
        this.compress = compress;
    }

    /**
     * Creates instance of class CompressedTransfer with specified compression mode.
     *
     * @param compress <tt>true</tt> if compressed mode should be used.
     */
    public CompressedTransfer(boolean compress) {
        this(LARGE_BUFFER_SIZE, SMALL_BUFFER_SIZE, compress);
    }

    /**
     * Creates instance of class CompressedTransfer with default settings.
     */
    public CompressedTransfer() {
        this(LARGE_BUFFER_SIZE, SMALL_BUFFER_SIZE, false);
    }

    @Override
    public boolean closesConnection() {
        // Returns true for every instance, whatever the compression mode.
        return true;
    }

    @Override
    public void upload(InputStream source, OutputStream target, TransferListener listener) {
        byte[] buffer;
        int read;
        long totalProcessed;
        Throwable termination;

        totalProcessed = 0;
        termination = null;
        try {
            // Only the target is deflated on upload, so totalProcessed counts the uncompressed
            // bytes read from the source, not the compressed bytes sent.
            source = wrapInput(source, false);
            target = wrapOutput(target, compress);
            buffer = new byte[chunkSize];
            // Each read fills at most chunkSize bytes. With the default 1024 and a 2500-byte
            // source whose reads fill the buffer, the listener sees 1024/1024, 1024/2048 and then
            // 452/2500.
            while ((read = source.read(buffer)) != -1) {
                target.write(buffer, 0, read);
                totalProcessed += read;
                listener.dataTransferred(this, read, totalProcessed);
            }
            // Must run inside the try: it writes the remaining compressed data and flushes the
            // buffer, because upload never closes the target.
            finish(target);
        } catch (Throwable thr) {
            // Any failure, including one thrown by the listener, ends the copy and goes to
            // transferCompleted instead of being rethrown.
            termination = thr;
        } finally {
            IOTools.close(source);
            listener.transferCompleted(this, totalProcessed, termination);
        }
    }

    @Override
    public void download(InputStream source, OutputStream target, TransferListener listener) {
        byte[] buffer;
        int read;
        long totalProcessed;
        Throwable termination;

        totalProcessed = 0;
        termination = null;
        try {
            // On download the roles swap: the source is inflated, so the counts are decompressed
            // bytes written to the target.
            source = wrapInput(source, compress);
            target = wrapOutput(target, false);
            buffer = new byte[chunkSize];
            while ((read = source.read(buffer)) != -1) {
                target.write(buffer, 0, read);
                totalProcessed += read;
                listener.dataTransferred(this, read, totalProcessed);
            }
            target.flush();
        } catch (Throwable thr) {
            termination = thr;
        } finally {
            // Download closes the target and leaves the source open, the reverse of what upload
            // does.
            IOTools.close(target);
            listener.transferCompleted(this, totalProcessed, termination);
        }
    }

    private InputStream wrapInput(InputStream source, boolean compress) {
        source = new BufferedInputStream(source, streamBufferSize);
        // The inflater reads through the buffer, so reads from the underlying stream are batched
        // in blocks of streamBufferSize.
        return compress ? new InflaterInputStream(source) : source;
    }

    private OutputStream wrapOutput(OutputStream target, boolean compress) {
        target = new BufferedOutputStream(target, streamBufferSize);
        // The deflater sits above the buffer, so compressed output collects there before it
        // reaches the underlying stream.
        return compress ? new DeflaterOutputStream(target) : target;
    }

    private void finish(OutputStream target) throws IOException {
        // Only a compressing wrapper needs finish. Calling flush alone on a DeflaterOutputStream
        // leaves the final compressed block and the ZLIB trailer unwritten.
        if (target instanceof DeflaterOutputStream) {
            ((DeflaterOutputStream) target).finish();
        }
        target.flush();
    }

    /**
     * Flips a one-character string with the class key before decoding.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    /**
     * Decodes an obfuscated string with a position-dependent XOR key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
