/*
 * Carries the host name of a lost connection; accept routes it to the listener's connectionLost
 * callback and skips a null listener.
 */
package com.elrorio.inet.ftp;

public class FtpConnectionLostEvent extends FtpEvent {
    private final String hostname;

    public FtpConnectionLostEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.connectionLost(this);
        }
    }
}
