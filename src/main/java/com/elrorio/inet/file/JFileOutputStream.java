/*
 * Gives a JRandomAccessFile the OutputStream interface, passing each write and close straight
 * through. The JFile constructors open the file for writing data, creating it if absent, and move
 * the pointer to the offset before the first write.
 */
package com.elrorio.inet.file;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the contents of a {@link JFile} from an offset on; at offset 0 the file starts anew.
 */
public class JFileOutputStream extends OutputStream {

    private final JRandomAccessFile file;

    public JFileOutputStream(JRandomAccessFile file) {
        this.file = file;
    }

    public JFileOutputStream(JFile file) throws IOException {
        this(file, 0);
    }

    public JFileOutputStream(JFile file, long offset) throws IOException {
        this(open(file, offset));
        this.file.setFilePointer(offset);
    }

    private static JRandomAccessFile open(JFile file, long offset) throws IOException {
        JAcl.Mask mask = new JAcl.Mask();
        mask.setWriteData(true);
        JFileOpenFlags flags = new JFileOpenFlags();
        flags.setOpenOrCreate(true);
        // Truncate only at offset 0, so resuming a write at offset 1000 keeps the first 1000 bytes
        // instead of emptying the file.
        flags.setCreateTruncate(offset == 0);
        return file.getRandomAccessFile(flags, mask);
    }

    @Override
    public void write(int value) throws IOException {
        file.write(value);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        file.write(buffer, offset, length);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
