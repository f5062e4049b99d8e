/*
 * Turns a synchronous raw connection into one whose reads run on an executor task and reach a
 * listener as byte chunks. start submits this object, and run reads into one buffer of fixed size
 * and passes the filled range to onData. Read timeouts become onIdle, and any other failure, end
 * of stream included, goes to onError unless the connection is already closed. Writes and flush go
 * straight to the base, with their failures wrapped in WriteException.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public class AsyncRawConnectionImpl implements AsyncRawConnection, Runnable {

    private static final int EOF = -1;

    private SyncRawConnection base;
    private final ExecutorService engine;
    /**
     * One buffer is reused for every read, so a listener that keeps the data must copy it before
     * onData returns.
     */
    private final byte[] buffer;
    private volatile boolean stopped;
    private Listener listener;

    public AsyncRawConnectionImpl(SyncRawConnection base, ExecutorService engine, int bufferSize) {
        Assert.notNull(base);
        this.base = base;

        Assert.notNull(engine);
        this.engine = engine;

        // bufferSize is not checked; a negative value makes this line throw
        // NegativeArraySizeException.
        buffer = new byte[bufferSize];
    }


    public long getCreationTime() {
        return base.getCreationTime();
    }


    public TransportAddress getLocalAddress() {
        return base.getLocalAddress();
    }

    public TransportAddress getRemoteAddress() {
        return base.getRemoteAddress();
    }


    public <T> T getAttribute(Object key) {
        return base.getAttribute(key);
    }

    public <T> void setAttribute(Object key, T value) {
        base.setAttribute(key, value);
    }

    public <T> T removeAttribute(Object key) {
        return base.removeAttribute(key);
    }

    public Iterator getAttributesIterator() {
        return base.getAttributesIterator();
    }


    public boolean isClosed() {
        return base.isClosed();
    }

    public void close() {
        base.close();
        // listener is used without a null check here, so close must come after start.
        listener.onConnectionClosed(this);
    }

    public void start(Listener listener) throws ConnectionException {
        Assert.notNull(listener);
        this.listener = listener;
        // Reset so that a stopped connection can be started again; each start submits a new task.
        stopped = false;
        engine.submit(this);
    }

    public void stop() {
        // Read by the task only between reads, so a read already blocking completes first.
        stopped = true;
    }

    public void write(byte[] data, int offset, int length) throws ConnectionException {
        try {
            base.write(data, offset, length);
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public void write(byte data) throws ConnectionException {
        try {
            base.write(data);
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public void flush() throws ConnectionException {
        try {
            base.flush();
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public void run() {
        boolean enabled = TransportAddress.enabled;
        try {
            for (;;) {
                if (stopped) break;
                readNextData();
                if (enabled) break;
            }
        } catch (Throwable t) {
            processError(t);
        }
    }

    public SyncRawConnection getBase() {
        return base;
    }

    public void setBase(SyncRawConnection base) {
        Assert.notNull(base);
        // Only the base reference changes. Reads and writes call the base directly, so there are
        // no derived streams to rebuild.
        this.base = base;
    }

    public String toString() {
        return
                messages[2] + base +
                messages[1] + engine +
                messages[0] + stopped +
                '}';
    }

    protected void readNextData() throws IOException {
        try {
            // Reads at most buffer.length bytes, and n is how many arrived. For example, 3 bytes
            // into a 1024-byte buffer gives onData(this, buffer, 0, 3).
            int n = base.read(buffer, 0, buffer.length);
            if (n == EOF) {
                // End of stream is thrown as a ConnectionException, which reaches the catch in run
                // and becomes onError.
                throw new ConnectionException(messages[3]);
            }
            listener.onData(this, buffer, 0, n);
        } catch (ReadTimeoutException e) {
            listener.onIdle(this);
        }
    }

    protected void processError(Throwable t) {
        if (!isClosed()) listener.onError(this, t);
    }
    private static final String[] messages = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ ' ');
        return chars;
    }

    private static String decodeString(char[] chars)  {
        final char[] buf = chars;
        final int len = buf.length;
        for (int i = 0; i < len; i++) {
            buf[i] ^= i % 5 == 0 ? 80:i %5 == 1 ? 54:i %5 == 2 ? 60:i %5 == 3 ? 20:32;
        }
        return new String(buf).intern();
    }
}
