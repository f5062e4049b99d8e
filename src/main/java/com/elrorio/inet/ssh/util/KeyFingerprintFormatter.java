package com.elrorio.inet.ssh.util;

/** Turns a public key blob into the fingerprint text that known host keys are stored as. */
public interface KeyFingerprintFormatter {

    /**
     * Stored fingerprints are compared as text, so the same key must always give the same text.
     */
    String format(byte[] key);
}
