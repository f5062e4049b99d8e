package com.elrorio.util.io;

import java.io.OutputStream;

/**
 * {@link OutputStream} that discards all bytes written to it.
 */
public class NullOutputStream extends OutputStream {

    /**
     * OutputStream's array writes call this once per byte, so they are discarded too.
     */
    public void write(int b) {
    }
}
