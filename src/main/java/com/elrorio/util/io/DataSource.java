package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A place data is read from and written to through streams.
 */
public interface DataSource {

    boolean writeAllowed();

    /**
     * Tells whether getInputStream() may be called.
     */
    boolean readAllowed();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
