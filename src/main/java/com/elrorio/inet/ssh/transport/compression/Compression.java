package com.elrorio.inet.ssh.transport.compression;

import java.io.IOException;

/** Compresses outgoing and decompresses incoming packet payloads (RFC 4253, section 6.2). */
public interface Compression {

    /**
     * Sets the level before use; NullCompression ignores it.
     */
    void init(int level);

    byte[] compress(byte[] data) throws IOException;

    byte[] uncompress(byte[] data) throws IOException;
}
