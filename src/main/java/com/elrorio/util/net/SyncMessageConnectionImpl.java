/*
 * Turns a raw connection into a blocking message connection. read and write run a DataCodec over
 * stream adapters built on the base connection. Times, addresses, attributes, isClosed and close
 * delegate straight to the base. setBase swaps the base and rebuilds both streams, so later
 * messages travel over the new connection.
 */
package com.elrorio.util.net;

import com.elrorio.util.Assert;
import com.elrorio.util.io.DataCodec;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

public class SyncMessageConnectionImpl<M>
        implements SyncMessageConnection<M> {

    /**
     * Not final because setBase replaces it. in and out must always wrap the current base, and
     * initStream keeps them in step.
     */
    protected SyncRawConnection base;
    protected final DataCodec<M> messageCodec;
    protected OutputStream out;
    protected InputStream in;

    public SyncMessageConnectionImpl(SyncRawConnection base, DataCodec<M> messageCodec) {
        Assert.notNull(base);
        this.base = base;
        Assert.notNull(messageCodec);
        this.messageCodec = messageCodec;
        initStream();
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
    }

    /**
     * Any failure, including codec errors, is wrapped in ConnectionException whose message is
     * toString(), so the text names the base, codec and streams.
     */
    public M read() throws ConnectionException {
        try {
            return messageCodec.read(in);
        } catch (Exception e) {
            throw new ConnectionException(toString(), e);
        }
    }

    /**
     * Flushes after every message, so each encoded message is handed to the base connection before
     * write returns. Any failure is rethrown as WriteException.
     */
    public void write(M msg) throws ConnectionException {
        try {
            messageCodec.write(msg, out);
            out.flush();
        } catch (Exception e) {
            throw new WriteException(e);
        }
    }

    public SyncRawConnection getBase() {
        return base;
    }

    /**
     * Rebuilding the streams is required because in and out still wrap the old base. Without it,
     * messages would keep going over the previous connection.
     */
    public void setBase(SyncRawConnection base) {
        Assert.notNull(base);
        this.base = base;
        initStream();
    }

    @Override
    public String toString() {
        return  encodedStrings[1] + base +
                encodedStrings[2] + messageCodec +
                encodedStrings[3] + out +
                encodedStrings[0] + in +
                '}';
    }

    /**
     * Called from the constructor and setBase. A subclass override therefore runs during
     * construction, before the subclass's own fields are set.
     */
    protected void initStream() {
        this.in = new SyncRawConnection.ConnectionInputStream(base);
        this.out = new SyncRawConnection.ConnectionOutputStream(base);
    }

    private static final String[] encodedStrings = {

            /* 0 */ unscrambleString( toScrambledChars("") ),
            /* 1 */ unscrambleString( toScrambledChars("") ),
            /* 2 */ unscrambleString( toScrambledChars("") ),
            /* 3 */ unscrambleString( toScrambledChars("") )

    };

    private static char [] toScrambledChars(String input) {
        char [] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x33;
        }
        return chars;
    }

    // XORs each char with a key picked by its position modulo 5.
    private static String unscrambleString(char [] buff) {
        // Works on the passed array in place, then interns the result.
        char [] out = buff;
        for (int i = 0, size = out.length; i < size; i++) {
            out[i] ^= i % 0x05 == 0 ? 0x3D : (i % 0x05 == 1 ? 0x7D : (i % 0x05 == 2 ? 0x79 : (i % 0x05 == 3 ? 0x5E : 0x33)));
        }
        return new String(out).intern();
    }

}
