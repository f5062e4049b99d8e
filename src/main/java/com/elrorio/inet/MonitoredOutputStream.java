/*
 * An OutputStream that passes every write, flush and close to a wrapped target and ties the
 * stream's lifetime to a Session. Construction starts a daemon thread that calls owner.start with
 * this stream as its progress listener. The thread's name comes from a format string decoded at
 * class load, filled in with the session's connection id. close closes the target first and then
 * stops the session. Outside code creates instances through the package-visible constructor that
 * takes a ConstructorTag.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class MonitoredOutputStream extends OutputStream implements Runnable, ProgressListener2 {

    private final OutputStream target;
    private final Session owner;

    private static final String threadName = decodeXorString(toXorChars(""));

    private MonitoredOutputStream(OutputStream target, Session owner) {
        this.target = target;
        this.owner = owner;
        String name = String.format(MonitoredOutputStream.threadName, Integer.valueOf(this.owner.getConnectionId()));
        Thread thread = new Thread(this, name);
        // As a daemon thread, it does not keep the JVM running after the other threads end.
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        // Any Throwable from owner.start is caught and dropped, so the thread ends without
        // reporting the failure.
        try {
            this.owner.start(this);
        } catch (Throwable e) {
        }
    }

    /**
     * Progress callbacks are accepted and ignored.
     */
    public void onProgress(Session session, long bytes) {
    }

    @Override
    public void write(int b) throws IOException {
        this.target.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        this.target.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        this.target.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        this.target.flush();
    }

    @Override
    public void close() throws IOException {
        this.target.close();
        this.owner.stop();
    }

    MonitoredOutputStream(OutputStream target, Session owner, ConstructorTag tag) {
        this(target, owner);
    }

    private static char[] toXorChars(String string) {
        char[] bytes = string.toCharArray();
        if (bytes.length < 2)
            bytes[0] ^= 5;
        return bytes;
    }

    // XORs each character with a key that repeats every five positions
    private static String decodeXorString(char[] bytes) {
        int length = bytes.length;

        char[] array = bytes;
        for (int i = 0; (length = length) > i; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 1; break;
                case 1: key = 42; break;
                case 2: key = 78; break;
                case 3: key = 107; break;
                default: key = 5; break;
            }
            array[i] ^= key;
        }
        return new String(array).intern();
    }
}
