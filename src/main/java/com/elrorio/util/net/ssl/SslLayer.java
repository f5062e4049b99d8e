/*
 * Keeps three buffers: inNet holds received ciphertext, inApp holds decrypted bytes awaiting the
 * reader, and outNet holds one wrapped record to send. inNet and inApp stay in read mode between
 * calls. Reads are serialized by readLock, sends by writeLock, and every engine wrap or unwrap by
 * engineLock. A writer whose handshake needs unwrapping does the unwrap itself when no reader
 * holds readLock; otherwise it waits for a reader's unwrap to notify it.
 */
package com.elrorio.util.net.ssl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

/**
 * Runs an {@link SSLEngine} over a pair of streams: what is written to {@link #getOutputStream()}
 * goes out encrypted, what comes in is decrypted and read from {@link #getInputStream()}.
 * The handshake is driven by whichever side needs it first; reading and writing may run in
 * different threads.
 */
public class SslLayer {

    /**
     * Empty source for wraps that only produce handshake or close records.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final SSLEngine engine;
    private final InputStream netIn;
    private final OutputStream netOut;
    private final ByteBuffer inNet;
    private final ByteBuffer inApp;
    private final ByteBuffer outNet;
    private final Object engineLock = new Object();
    private final Object writeLock = new Object();
    private final ReentrantLock readLock = new ReentrantLock();
    private final InputStream inputStream = new LayerInputStream();
    private final OutputStream outputStream = new LayerOutputStream();
    /**
     * Set once the engine reports inbound closed or the network stream ends; from then on
     * unwrapStep returns false and read gives end of input.
     */
    private boolean inboundDone;

    public SslLayer(SSLEngine engine, InputStream in, OutputStream out) {
        this.engine = engine;
        this.netIn = in;
        this.netOut = out;
        inNet = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        // Flipped so the buffer starts empty in read mode, with position and limit both 0; the
        // same holds for inApp.
        inNet.flip();
        inApp = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        inApp.flip();
        // Left in write mode; wrap clears it before each use.
        outNet = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /** Unwraps once, reading from the network when a whole record isn't at hand; false at the end of input. */
    private boolean unwrapStep() throws IOException {
        if (inboundDone) return false;
        SSLEngineResult result;
        synchronized (engineLock) {
            // compact puts inApp in write mode while keeping undelivered bytes, and the flip in
            // finally returns it to read mode even when unwrap throws.
            inApp.compact();
            try {
                result = engine.unwrap(inNet, inApp);
            } finally {
                inApp.flip();
                // Wakes writers waiting in awaitUnwrap so they recheck the handshake status.
                engineLock.notifyAll();
            }
        }
        if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
            inboundDone = true;
            // Bytes decrypted before the close can still be delivered; this is false only when
            // none are left.
            return inApp.hasRemaining();
        }
        if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
            // inApp is sized to the session's application buffer size, so an overflow is not
            // retried but thrown.
            throw new SSLException(result.toString());
        }
        // Handshake work comes first. Only when it produced nothing and the engine lacked a whole
        // record does one blocking read fill the free part of inNet; otherwise the step returns
        // and the caller unwraps again.
        if (!handshake() && result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
            inNet.compact();
            // Reads straight into the backing array after the kept bytes, so the position is
            // advanced by hand.
            int n = netIn.read(inNet.array(), inNet.position(), inNet.remaining());
            if (n > 0) inNet.position(inNet.position() + n);
            inNet.flip();
            // End of the network stream ends inbound, and the false result makes read return -1.
            if (n < 0) {
                inboundDone = true;
                return false;
            }
        }
        return true;
    }

    /** Runs the tasks and sends the records the handshake asks for; false when it asked for none. */
    private boolean handshake() throws IOException {
        boolean worked = false;
        for (;;) {
            // Loops until the status is neither NEED_TASK nor NEED_WRAP, so NEED_UNWRAP or a
            // finished handshake ends it.
            SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
            if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                runTasks();
            } else if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                // The write lock keeps handshake records from interleaving on netOut with a
                // writer's application records.
                synchronized (writeLock) {
                    wrap(EMPTY);
                }
            } else {
                return worked;
            }
            worked = true;
        }
    }

    private int read(byte[] buffer, int offset, int length) throws IOException {
        readLock.lock();
        try {
            while (!inApp.hasRemaining()) {
                // A step that only handshakes or fetches network data returns true, so this keeps
                // unwrapping until decrypted bytes appear.
                if (!unwrapStep()) return -1;
            }
            // Returns at most what is already decrypted, so asking for 1024 bytes with 5 available
            // returns 5.
            int n = Math.min(length, inApp.remaining());
            inApp.get(buffer, offset, n);
            return n;
        } finally {
            readLock.unlock();
        }
    }

    private void write(ByteBuffer src) throws IOException {
        for (;;) {
            // Rechecked on every pass, since each wrap or unwrap can change what the handshake
            // needs next.
            SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
            if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                runTasks();
            } else if (status == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
                awaitUnwrap();
            } else if (src.hasRemaining() || status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                synchronized (writeLock) {
                    wrap(src);
                }
            } else {
                return;
            }
        }
    }

    /** Lets the handshake go on while writing: unwraps here when no reader does it. */
    private void awaitUnwrap() throws IOException {
        // tryLock keeps a writer from blocking behind a reader; holding readLock makes this thread
        // the only one touching inNet.
        if (readLock.tryLock()) {
            try {
                // The status is checked again after locking, since a reader may already have done
                // the unwrap; end of input mid-handshake becomes an EOFException.
                if (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP && !unwrapStep()) {
                    throw new EOFException();
                }
            } finally {
                readLock.unlock();
            }
        } else {
            synchronized (engineLock) {
                try {
                    // The wait is bounded: unwrapStep's notifyAll wakes it, and after 100 ms it
                    // rechecks anyway in case the notification came before it waited.
                    engineLock.wait(100);
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
            }
        }
    }

    /** Wraps what the engine takes of <code>src</code> and sends it; the caller holds the write lock. */
    private void wrap(ByteBuffer src) throws IOException {
        SSLEngineResult result;
        synchronized (engineLock) {
            // Cleared each call so it holds only this wrap's output; that output is sent outside
            // engineLock, so slow network writes don't hold up unwraps.
            outNet.clear();
            result = engine.wrap(src, outNet);
            outNet.flip();
        }
        netOut.write(outNet.array(), 0, outNet.limit());
        netOut.flush();
        // CLOSED with data left means the engine takes no more application data; whatever it did
        // produce was already sent above.
        if (result.getStatus() == SSLEngineResult.Status.CLOSED && src.hasRemaining()) {
            throw new SSLException(result.toString());
        }
    }

    private void runTasks() {
        Runnable task;
        // Delegated tasks run one at a time on the calling thread until the engine has none left.
        while ((task = engine.getDelegatedTask()) != null) {
            task.run();
        }
    }

    private class LayerInputStream extends InputStream {

        public int read() throws IOException {
            // Masking gives 0 to 255, so a byte of 0xFF isn't taken for -1, the end of stream.
            byte[] b = new byte[1];
            return SslLayer.this.read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
        }

        public int read(byte[] buffer, int offset, int length) throws IOException {
            return SslLayer.this.read(buffer, offset, length);
        }
    }

    private class LayerOutputStream extends OutputStream {

        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        public void write(byte[] buffer, int offset, int length) throws IOException {
            SslLayer.this.write(ByteBuffer.wrap(buffer, offset, length));
        }

        public void close() throws IOException {
            // closeOutbound makes the engine produce its close record, and wrapping until outbound
            // is done sends it; the network stream itself stays open.
            engine.closeOutbound();
            synchronized (writeLock) {
                while (!engine.isOutboundDone()) {
                    wrap(EMPTY);
                }
            }
        }
    }
}
