package com.elrorio.inet.ssh.util;

/** Signals that a server host key is not known to the HostKeyVerifier. */
public class VerificationException extends Exception {
}
