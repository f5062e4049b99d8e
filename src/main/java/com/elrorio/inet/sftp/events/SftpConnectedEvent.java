package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

/** Sent to the listeners of an Sftp client when a connection to the SFTP host is established. */
public class SftpConnectedEvent extends SftpEvent {

    private final String hostname;

    public SftpConnectedEvent(Sftp sftp, String hostname) {
        super(sftp);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Routes the event to connected, so listeners need no instanceof tests.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.connected(this);
    }
}
