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
 * Escaped transfer mode.
 * <p/>
 * <p>On upload each byte 255 is doubled and the data is terminated by the
 * escape sequence 255, 3. On download escape sequences are removed again.
 * The data may additionally be compressed using <i>ZLIB</i>.</p>
 */
public final class EscapedTransfer implements Transfer {

    /**
     * Default buffer size used for copying data.
     */
    private static final int DEFAULT_BUFFER_SIZE = 8092;

    private final int streamBufferSize;
    private final boolean compress;

    /**
     * Error message.
     */
    private static final String message = decode(toChars(""));

    /**
     * Creates instance of class EscapedTransfer with specified arguments.
     *
     * @param streamBufferSize size of the stream buffers.
     * @param compress         <tt>true</tt> if compressed mode should be used.
     */
    public EscapedTransfer(int streamBufferSize, boolean compress) {
        Assert.greater(streamBufferSize, 0L, message);
        this.streamBufferSize = streamBufferSize;
        this.compress = compress;
    }

    /**
     * Creates instance of class EscapedTransfer with specified compression mode.
     *
     * @param compress <tt>true</tt> if compressed mode should be used.
     */
    public EscapedTransfer(boolean compress) {
        this(DEFAULT_BUFFER_SIZE, compress);
    }

    /**
     * Creates instance of class EscapedTransfer with default settings.
     */
    public EscapedTransfer() {
        this(DEFAULT_BUFFER_SIZE, false);
    }

    @Override
    public boolean closesConnection() {
        return false;
    }

    @Override
    public void upload(InputStream source, OutputStream target, TransferListener listener) {
        int b;
        int total;
        long totalProcessed;
        Throwable termination;

        totalProcessed = 0;
        termination = null;
        try {
            source = wrapInput(source, false);
            target = wrapOutput(target, compress);
            while ((b = source.read()) != -1) {
                total = 1;
                if (b == 255) { // escape the byte 255 by doubling it
                    target.write(255);
                    total++;
                }
                target.write(b);
                totalProcessed += total;
                listener.dataTransferred(this, total, totalProcessed);
            }
            target.write(255);
            target.write(3);
            totalProcessed += 2;
            listener.dataTransferred(this, 2L, totalProcessed);
            finish(target);
        } catch (Throwable thr) {
            termination = thr;
        } finally {
            IOTools.close(source);
            listener.transferCompleted(this, totalProcessed, termination);
        }
    }

    @Override
    public void download(InputStream source, OutputStream target, TransferListener listener) {
        int b;
        int total;
        long totalProcessed;
        Throwable termination;

        totalProcessed = 0;
        termination = null;
        try {
            source = wrapInput(source, compress);
            target = wrapOutput(target, false);
            total = 0;
            while ((b = source.read()) != -1) {
                total = 1;
                if (b == 255) { // start of an escape sequence
                    if ((b = source.read()) == -1) {
                        break;
                    }
                    total++;
                    if (b == 1) {
                        continue;
                    }
                    if (b != 255 && Flags.isBit2Set((char) b)) {
                        break;
                    }
                }
                target.write(b);
                totalProcessed += total;
                listener.dataTransferred(this, total, totalProcessed);
            }
            totalProcessed += total;
            listener.dataTransferred(this, total, totalProcessed);
            target.flush();
        } catch (Throwable thr) {
            termination = thr;
        } finally {
            IOTools.close(target);
            listener.transferCompleted(this, totalProcessed, termination);
        }
    }

    private InputStream wrapInput(InputStream source, boolean compress) {
        source = new BufferedInputStream(source, streamBufferSize);
        return compress ? new InflaterInputStream(source) : source;
    }

    private OutputStream wrapOutput(OutputStream target, boolean compress) {
        target = new BufferedOutputStream(target, streamBufferSize);
        return compress ? new DeflaterOutputStream(target) : target;
    }

    private void finish(OutputStream target) throws IOException {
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
            chars[0] ^= 0x27;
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
                    key = 47;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
