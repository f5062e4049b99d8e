/*
 * Passes payloads through untouched: compress and uncompress answer the very array they get, and
 * init ignores the level.
 */
package com.elrorio.inet.ssh.transport.compression;

/** The "none" compression: payloads pass unchanged. */
public class NullCompression implements Compression {

    public void init(int level) {
    }

    public byte[] compress(byte[] data) {
        return data;
    }

    public byte[] uncompress(byte[] data) {
        return data;
    }
}
