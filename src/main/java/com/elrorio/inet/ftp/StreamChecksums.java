/*
 * Reads up to a given number of bytes from a stream in 8192-byte chunks. It either computes a
 * CRC-32 over them or feeds them to a supplied ByteDigest and returns that digest's result.
 */
package com.elrorio.inet.ftp;

import com.elrorio.ByteDigest;
import com.elrorio.CallCounter;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public final class StreamChecksums {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Each read requests at most the smaller of the buffer size and the bytes still wanted; for
     * example, size 10000 reads 8192 bytes and then 1808. The CRC-32 covers every byte passed
     * through the checked stream.
     */
    public static long computeChecksum(InputStream in, long size) throws IOException {
        CheckedInputStream cis = new CheckedInputStream(in, new CRC32());
        byte[] buffer = new byte[BUFFER_SIZE];
        long remaining = (buffer.length > size) ? size : buffer.length;
        int byteCount = 0;
        while ((byteCount = cis.read(buffer, 0, (int)remaining)) != -1 && size > 0) {
            size -= byteCount;
            remaining = (buffer.length > size) ? size : buffer.length;
        }
        return cis.getChecksum().getValue();
    }

    /**
     * Delegates to readBytesInto with a fresh CallCounter as the digest.
     */
    public static byte[] readBytes(InputStream in, long size) throws IOException {
        return readBytesInto(in, size, new CallCounter());
    }

    // Feeds up to size bytes of the stream into the digest and returns its result.
    public static byte[] readBytesInto(InputStream in, long size, ByteDigest crc) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long remaining = (buffer.length > size) ? size : buffer.length;
        int byteCount = 0;
        while ((byteCount = in.read(buffer, 0, (int)remaining)) != -1 && size > 0) {
            size -= byteCount;
            // Only the byteCount bytes actually returned are fed to the digest, so short reads do
            // not add stale buffer contents.
            crc.update(buffer, 0, byteCount);
            remaining = (buffer.length > size) ? size : buffer.length;
        }
        return crc.digest();
    }
}
