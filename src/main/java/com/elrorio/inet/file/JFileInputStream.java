/*
 * Gives a JRandomAccessFile the InputStream interface, passing each read and close straight
 * through. The JFile constructor opens the file for reading data, requiring that it exist, then
 * moves the pointer to the offset.
 */
package com.elrorio.inet.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the contents of a {@link JFile} from an offset on.
 */
public class JFileInputStream extends InputStream {

    private final JRandomAccessFile file;

    public JFileInputStream(JRandomAccessFile file) {
        this.file = file;
    }

    public JFileInputStream(JFile file, long offset) throws IOException {
        this(open(file));
        // Seeking after opening makes the first read return the byte at the offset.
        this.file.setFilePointer(offset);
    }

    private static JRandomAccessFile open(JFile file) throws IOException {
        JAcl.Mask mask = new JAcl.Mask();
        mask.setReadData(true);
        JFileOpenFlags flags = new JFileOpenFlags();
        flags.setOpenExisting(true);
        return file.getRandomAccessFile(flags, mask);
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return file.read(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
