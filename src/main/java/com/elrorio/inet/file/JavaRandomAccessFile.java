/*
 * Opens a local file with java.io.RandomAccessFile, turning the open flags and access mask into
 * its mode, truncation and start position, then forwards every pointer, read, write and close call
 * to it.
 */
package com.elrorio.inet.file;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The contents of a local file, opened as its flags and access mask say.
 */
public class JavaRandomAccessFile implements JRandomAccessFile {

    private final JavaFile file;
    private final RandomAccessFile data;

    public JavaRandomAccessFile(JavaFile file, JFileOpenFlags flags, JAcl.Mask mask) throws IOException {
        this.file = file;
        // Write-data or append-data access opens in "rw" mode, which creates a missing file;
        // otherwise "r", which fails on one.
        boolean writable = mask.writeData() || mask.appendData();
        if (flags.openExisting() && !file.exists()) {
            throw new java.io.FileNotFoundException(file.getPath());
        }
        data = new RandomAccessFile(file.getPath(), writable ? "rw" : "r");
        // Truncation needs write access; with a read-only mask these flags have no effect.
        if (writable && (flags.createTruncate() || flags.truncateExisting())) {
            data.setLength(0);
        }
        // Seeking to the length puts writes at the end; for a 10-byte file the pointer starts at
        // 10.
        if (flags.append()) {
            data.seek(data.length());
        }
    }

    public long getFilePointer() throws IOException {
        return data.getFilePointer();
    }

    public void setFilePointer(long filePointer) throws IOException {
        data.seek(filePointer);
    }

    public int read() throws IOException {
        return data.read();
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        return data.read(buffer, offset, length);
    }

    public void write(int value) throws IOException {
        data.write(value);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        data.write(buffer, offset, length);
    }

    public void close() throws IOException {
        data.close();
    }

    public JFile getFile() {
        return file;
    }
}
