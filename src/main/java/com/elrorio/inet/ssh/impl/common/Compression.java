package com.elrorio.inet.ssh.impl.common;

import java.io.IOException;

/** A negotiated SSH payload compression or decompression (RFC 4253, section 6.2). */
public interface Compression {

    /**
     * Returns the result as a separate array, which may differ in length from the input range.
     */
    public byte[] process(byte[] data, int offset, int length) throws IOException;
}
