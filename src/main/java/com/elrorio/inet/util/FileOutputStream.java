/*
 * Writes a stream into a RandomAccessFile whose length is fixed to a given value when it is
 * opened. The constructor seeks to that length and truncates or extends the file to it, so the
 * writes that follow continue from that offset. The single-byte and array write calls go straight
 * to the file.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileOutputStream extends OutputStream {

    public FileOutputStream(String fileName, long length) throws IOException {
        this(new File(fileName), length);
    }

    /**
     * Opening a file of 100 bytes with length 40 cuts it to 40 bytes and leaves the pointer at 40,
     * while length 0 empties it.
     */
    public FileOutputStream(File fileName, long length) throws IOException {
        Assert.notNull(fileName);
        file = new RandomAccessFile(fileName, fileMode);
        try {
            // A negative length makes seek throw, which reaches the catch below.
            file.seek(length);
            file.setLength(length);
        } catch (IOException e) {
            // Releases the file handle before rethrowing, because the caller gets no object to
            // close.
            close();
            throw e;
        }
    }

    /**
     * Delegates to IOTools.close and declares no IOException.
     */
    public void close() {
        IOTools.close(file);
    }

    public void write(int b) throws IOException {
        file.write(b);
    }

    public void write(byte[] buf, int off, int len) throws IOException {
        file.write(buf, off, len);
    }

    /**
     * Protected and final, so subclasses can reach the file but not replace it.
     */
    protected final RandomAccessFile file;

    /**
     * The open mode passed to RandomAccessFile, built at class load.
     */
    private static final String fileMode = decryptString(decryptChars(""));

    private static char[] decryptChars(java.lang.String cryptedString) {
        char[] result = cryptedString.toCharArray();
        // Only a one-character string gets this extra XOR before decryptString runs.
        if(result.length < 2) { // single-character strings get an extra mask
            result[0] ^= 5;
        }
        return result;
    }

    private static java.lang.String decryptString(char[] cryptedChars) {
        int count = cryptedChars.length;
        for(int i = 0; i < count; ++i) {
            // Each char is XORed with one of five values picked by its index mod 5.
            cryptedChars[i] ^= ((i % 5) == 0) ? 108 : ((i % 5) == 1) ? 20 : ((i % 5) == 2) ? 55 : ((i % 5) == 3) ? 39 : 5;
        }
        return new java.lang.String(cryptedChars).intern();
    }
}
