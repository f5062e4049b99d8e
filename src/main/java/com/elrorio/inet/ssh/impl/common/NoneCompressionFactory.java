/*
 * Implements the "none" compression as one stateless object serving as both compressor and
 * decompressor, whose process returns a fresh copy of the requested range.
 */
package com.elrorio.inet.ssh.impl.common;

import java.util.Arrays;

/** The "none" compression algorithm: payloads pass unchanged. */
public class NoneCompressionFactory implements CompressionFactory, Compression {

    public Compression createCompressor() {
        return this;
    }

    public Compression createDecompressor() {
        return this;
    }

    public byte[] process(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }
}
