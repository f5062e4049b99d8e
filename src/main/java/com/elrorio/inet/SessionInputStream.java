/*
 * An InputStream wrapper that runs a Session on its own daemon thread while reads go straight to
 * the wrapped stream. The constructor starts the thread at once, so the session begins as soon as
 * the object is built; run calls session.start with this object as the progress listener and drops
 * any failure. Closing closes the wrapped stream and then stops the session. Progress reports are
 * ignored.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;

class SessionInputStream
    extends InputStream
    implements Runnable, ProgressListener2 {

    private final InputStream stream;

    private final Session session;

    private static final String threadNameFormat = xorString(xorChars(""));

    SessionInputStream(InputStream stream, Session session) {
        this.stream = stream;
        this.session = session;

        // The thread name is threadNameFormat formatted with the session's connection id.
        Thread thread =
            new Thread(this, String.format(threadNameFormat, Integer.valueOf(this.session.getConnectionId())));

        // A daemon thread, so a session still running does not keep the JVM alive.
        thread.setDaemon(true);

        thread.start();
    }

    /**
     * Any Throwable from start is swallowed, so readers only see a failure through the wrapped
     * stream's behavior.
     */
    public void run() {
        try {
            session.start(this);
        } catch (Throwable e) {
            //ignore
        }
    }

    public void onProgress(Session session, long totalBytes) {
        //noop
    }

    @Override
    public int read()
        throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] buffer)
        throws IOException {
        return stream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int length)
        throws IOException {
        return stream.read(buffer, offset, length);
    }

    @Override
    public long skip(long n)
        throws IOException {
        return stream.skip(n);
    }

    @Override
    public int available()
        throws IOException {
        return stream.available();
    }

    /**
     * The wrapped stream is closed first; if that throws, session.stop is not reached.
     */
    @Override
    public void close()
        throws IOException {
        stream.close();
        session.stop();
    }

    /**
     * mark, reset and markSupported all defer to the wrapped stream.
     */
    @Override
    public void mark(int readLimit) {
        stream.mark(readLimit);
    }

    @Override
    public void reset()
        throws IOException {
        stream.reset();
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }
    private static char[] xorChars(String iv) {
        char[] chars = iv.toCharArray();
        if (chars.length < 2) chars[0] ^= '\026';
        return chars;
    }

    private static String xorString(char chars[]) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 118; break;
                case 1: mask = 56; break;
                case 2: mask = 29; break;
                case 3: mask = 44; break;
                default: mask = 22; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
