package com.elrorio.inet.file;

import java.io.IOException;

/**
 * The open contents of a {@link JFile}, read and written at a file pointer.
 */
public interface JRandomAccessFile {

    /**
     * Reads and writes both move this pointer on.
     */
    long getFilePointer() throws IOException;

    void setFilePointer(long filePointer) throws IOException;

    int read() throws IOException;

    int read(byte[] buffer, int offset, int length) throws IOException;

    void write(int value) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    JFile getFile();
}
