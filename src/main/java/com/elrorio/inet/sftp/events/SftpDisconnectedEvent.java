package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;

/** Sent to the listeners of an Sftp client when the connection to the SFTP host is closed. */
public class SftpDisconnectedEvent extends SftpEvent {

    private final String hostname;

    public SftpDisconnectedEvent(Sftp sftp, String hostname) {
        super(sftp);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Routes the event to disconnected, so listeners need no instanceof tests.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.disconnected(this);
    }
}
