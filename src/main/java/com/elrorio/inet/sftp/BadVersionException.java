package com.elrorio.inet.sftp;

/** Signals that the server answered SSH_FXP_INIT with a protocol version the client does not speak. */
public class BadVersionException extends SftpException {

    private final int serverVersion;

    public BadVersionException(int clientVersion, int serverVersion) {
        // Message reads client != server, e.g. "3 != 4"; only the server version is kept.
        super(clientVersion + " != " + serverVersion);
        this.serverVersion = serverVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }
}
