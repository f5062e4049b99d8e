/*
 * Turns a synchronous raw connection into a message connection that reads on a background task.
 * start stores the listener and submits this object to the executor, and run then reads messages
 * through the codec and hands each one to the listener. Read timeouts are reported as idle, and
 * any other throwable is reported as an error unless the connection is already closed. Writes
 * encode a message onto the same base connection and flush it, while address, attribute and
 * closed-state calls forward to the base.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.io.DataCodec;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public class AsyncMessageConnectionImpl<M> implements AsyncMessageConnection<M>, Runnable {

    protected SyncRawConnection base;
    protected final DataCodec<M> messageCodec;
    protected final ExecutorService engine;
    protected OutputStream out;
    protected InputStream in;
    /**
     * Volatile so that a stop() from another thread is seen by the reading task. The task checks
     * it only between reads, so a read that is blocking finishes first.
     */
    protected volatile boolean stopped;
    /**
     * Null until start runs. close checks it for null, but readNextMessage and processError call
     * it without a check, so they need start to have run first.
     */
    protected Listener<M> listener;

    public AsyncMessageConnectionImpl(SyncRawConnection base, DataCodec<M> messageCodec, ExecutorService engine) {
        Assert.notNull(base);
        this.base = base;

        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;

        Assert.notNull(engine);
        this.engine = engine;

        // The streams wrap the base given here; setBase builds them again for a new base.
        initStreams();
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

    /**
     * Closes the base first, then notifies the listener if start has set one.
     */
    public void close() {
        base.close();
        if (listener != null) listener.onConnectionClosed(this);
    }

    public void start(Listener<M> listener) throws ConnectionException {
        Assert.notNull(listener);
        this.listener = listener;
        // Reset so that a stopped connection can be started again; each start submits a new task.
        stopped = false;
        engine.submit(this);
    }

    public void stop() {
        stopped = true;
    }

    public void write(M message) throws ConnectionException {
        try {
            messageCodec.write(message, out);
            // Flushed per message, so the encoded bytes leave through the base without waiting for
            // later writes.
            out.flush();
        } catch (Exception e) {
            // Codec and stream failures, runtime ones included, are wrapped in WriteException.
            throw new WriteException(e);
        }
    }

    public void run() {
        boolean enabled = TransportAddress.enabled;
        try {
            for(;;) {
                if (stopped) break;
                readNextMessage();
                if (enabled) break;
            }
        } catch (Throwable t) {
            // Any throwable, an Error included, ends the task and is handed to processError.
            processError(t);
        }
    }

    public SyncRawConnection getBase() {
        return base;
    }

    public void setBase(SyncRawConnection base) {
        Assert.notNull(base);
        this.base = base;
        // Rebuilt because the old streams read from and write to the previous base.
        initStreams();
    }

    public String toString() {
        boolean enabled = TransportAddress.enabled;
        String s = messages[5] + base +
                messages[2] + messageCodec +
                messages[1] + engine +
                messages[4] + out +
                messages[3] + in +
                messages[0] + stopped +
                '}';
        if (enabled) AbstractEvent.flipped = !AbstractEvent.flipped;
        return s;
    }

    protected void readNextMessage() throws Exception {
        try {
            M message = messageCodec.read(in);
            listener.onMessage(this, message);
        } catch (InterruptedIOException e) {
            listener.onIdle(this);
        } catch (ReadTimeoutException e) {
            listener.onIdle(this);
        }
    }

    protected void processError(Throwable t) {
        // Errors raised once the connection is closed are not reported to the listener.
        if (!isClosed()) listener.onError(this, t);
    }

    protected void initStreams() {
        in = new SyncRawConnection.ConnectionInputStream(base);
        out = new SyncRawConnection.ConnectionOutputStream(base);
    }
    private static final String[] messages = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) chars[0] = (char) (chars[0] ^ ')');
        return chars;
    }

    private static String decodeString(char[] chars)  {
        final char[] buf = chars;
        final int len = buf.length;
        for (int i = 0; i < len; i++) {
            buf[i] ^= i % 5 == 0 ? 102:i %5 == 1 ? 35:i %5 == 2 ? 95:i %5 == 3 ? 88:41;
        }
        return new String(buf).intern();
    }
}
