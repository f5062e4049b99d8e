package com.elrorio.inet.ssh.transport.keyformat;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

/** Encodes public keys and signatures of one SSH public key algorithm (RFC 4253, section 6.6). */
public interface KeyFormat {

    /**
     * The blob starts with the algorithm name, then the algorithm's own fields.
     */
    byte[] format(PublicKey key) throws IOException;

    PublicKey getKeyFrom(byte[] blob) throws IOException;

    /** Answers the raw signature inside a signature blob. */
    byte[] getSignatureFrom(byte[] blob) throws IOException;

    /**
     * A mismatch throws rather than returning a result.
     */
    void verifySignature(byte[] signature, byte[] data, PublicKey key) throws IOException;

    /** Signs the data and answers the signature blob. */
    byte[] sign(byte[] data, PrivateKey key) throws IOException;
}
