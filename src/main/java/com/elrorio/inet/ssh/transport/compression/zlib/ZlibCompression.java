/*
 * Keeps one Deflater for outgoing and one Inflater for incoming payloads, and each lives across
 * packets, so the zlib dictionary carries over from one packet to the next. Each compress ends
 * with a SYNC_FLUSH, so each packet's output can be decoded completely without waiting for later
 * packets.
 */
package com.elrorio.inet.ssh.transport.compression.zlib;

import com.elrorio.inet.ssh.transport.compression.Compression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** The "zlib" compression: one zlib stream per direction, flushed at the end of each packet. */
public class ZlibCompression implements Compression {

    /**
     * Not final because init replaces it with one at the given level; calling init after data has
     * been compressed discards the old stream state.
     */
    private Deflater deflater = new Deflater();
    private final Inflater inflater = new Inflater();

    public void init(int level) {
        deflater = new Deflater(level);
    }

    /**
     * Both methods synchronize on this instance, so compress and uncompress never run at the same
     * time.
     */
    public synchronized byte[] compress(byte[] data) {
        deflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 64);
        byte[] buffer = new byte[4096];
        int count;
        do {
            // A completely full buffer may mean more output is pending, so the loop repeats until
            // deflate returns fewer than 4096 bytes.
            count = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
            out.write(buffer, 0, count);
        } while (count == buffer.length);
        return out.toByteArray();
    }

    public synchronized byte[] uncompress(byte[] data) throws IOException {
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 64);
        byte[] buffer = new byte[4096];
        try {
            int count;
            // inflate returns 0 when it can produce nothing more from the given input, and that
            // ends the loop for this packet.
            while ((count = inflater.inflate(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (DataFormatException e) {
            // Corrupt input reaches callers as an IOException that carries only the message text.
            throw new IOException(e.getMessage());
        }
        return out.toByteArray();
    }
}
