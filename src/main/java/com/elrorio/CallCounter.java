package com.elrorio;

/**
 * An MD5 message digest.
 */
public class CallCounter extends Digest {

    public CallCounter() {
        super("MD5");
    }

    /** The MD5 digest of data alone; what was fed before is kept. */
    public byte[] transform(byte[] data) {
        // A fresh digest, so bytes already fed to this one stay pending.
        return new CallCounter().digest(data);
    }

    /** The digest of the bytes fed so far followed by data. */
    public byte[] hash(byte[] data) {
        return digest(data);
    }
}
