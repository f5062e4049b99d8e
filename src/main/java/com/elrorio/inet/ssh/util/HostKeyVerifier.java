package com.elrorio.inet.ssh.util;

import java.net.InetAddress;

/** Decides whether the host key a server sends during key exchange is to be trusted. */
public interface HostKeyVerifier {

    /**
     * A rejected key is reported by throwing VerificationException.
     */
    void verify(InetAddress host, byte[] key) throws VerificationException;
}
