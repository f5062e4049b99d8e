package com.elrorio.inet.ssh.impl.common;

/** Creates the compressors and decompressors of one SSH compression algorithm. */
public interface CompressionFactory {

    /**
     * Each direction gets its own instance. The none algorithm hands back one shared object.
     */
    public Compression createCompressor();

    public Compression createDecompressor();
}
