/*
 * Creates a compressor backed by a Deflater and a decompressor backed by an Inflater. Each keeps
 * its zlib stream across calls, so successive packets of one direction must pass through the same
 * instance in order.
 */
package com.elrorio.inet.ssh.impl.zlib;

import com.elrorio.inet.ssh.impl.common.Compression;
import com.elrorio.inet.ssh.impl.common.CompressionFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** The "zlib" compression algorithm (RFC 4253, section 6.2): one zlib stream per direction, flushed per packet. */
public class ZlibCompressionFactory implements CompressionFactory {

    public Compression createCompressor() {
        final Deflater deflater = new Deflater();
        return new Compression() {
            public byte[] process(byte[] data, int offset, int length) {
                deflater.setInput(data, offset, length);
                ByteArrayOutputStream out = new ByteArrayOutputStream(length + 64);
                byte[] buffer = new byte[4096];
                int count;
                do {
                    // SYNC_FLUSH emits all output for this packet without ending the stream. A
                    // buffer filled to the brim may mean more output is pending, so the loop runs
                    // until a call returns fewer than 4096 bytes.
                    count = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
                    out.write(buffer, 0, count);
                } while (count == buffer.length);
                return out.toByteArray();
            }
        };
    }

    public Compression createDecompressor() {
        final Inflater inflater = new Inflater();
        return new Compression() {
            public byte[] process(byte[] data, int offset, int length) throws IOException {
                inflater.setInput(data, offset, length);
                ByteArrayOutputStream out = new ByteArrayOutputStream(length * 2 + 64);
                byte[] buffer = new byte[4096];
                try {
                    int count;
                    // inflate returns 0 once it needs more input, so the loop drains all output
                    // this packet yields; corrupt data becomes an IOException carrying the
                    // inflater's message.
                    while ((count = inflater.inflate(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } catch (DataFormatException e) {
                    throw new IOException(e.getMessage());
                }
                return out.toByteArray();
            }
        };
    }
}
