package com.elrorio.inet.sftp;

/** Signals that the SSH server refused to authenticate the user. */
public class SftpAuthenticationException extends SftpException {

    public SftpAuthenticationException(String host, String user) {
        // Message names the account in the form user@host.
        super(user + "@" + host);
    }
}
