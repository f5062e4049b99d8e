/*
 * Carries the host name of a disconnection; accept routes it to the listener's disconnected
 * callback and skips a null listener.
 */
package com.elrorio.inet.ftp;

public class FtpDisconnectedEvent extends FtpEvent {
    private final String hostname;

    public FtpDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.disconnected(this);
        }
    }
}
