package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

/**
 * The file formats of keys that the web key manager reads and writes.
 */
public enum KeyFormat2 {
    /**
     * Putty and SSH differ in letter case from the other names, which matters wherever name() is
     * compared.
     */
    PEM, PKCS8, PKCS12, JKS, X509, Putty, SSH
}
