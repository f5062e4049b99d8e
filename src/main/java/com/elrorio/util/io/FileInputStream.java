package com.elrorio.util.io;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A <code>FileInputStream</code> reads the data of a <code>File</code>,
 * starting at a given position.
 */
public class FileInputStream extends InputStream {

    protected final RandomAccessFile file;

    /**
     * @param file file underlying the stream
     * @param skip position in bytes at which reading starts
     * @throws IOException if an IO error occurs
     */
    public FileInputStream(File file, long skip) throws IOException {
        Assert.notNull(file);
        // RandomAccessFile in "r" mode allows seek, which a plain stream does not.
        this.file = new RandomAccessFile(file, "r");
        try {
            // Seeking past the end is allowed, and reads then return -1 at once. A negative skip
            // throws IOException.
            this.file.seek(skip);
        } catch (IOException e) {
            // The constructor fails, so nobody else could close the file opened above.
            this.close();
            throw e;
        }
    }

    public void close() {
        IOTools.close(file);
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] b, int offset, int len) throws IOException {
        return file.read(b, offset, len);
    }
}
