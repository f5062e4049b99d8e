/*
 * Carries the text of one server response; accept routes it to responseReceived and skips a null
 * listener.
 */
package com.elrorio.inet.ftp;

public class FtpResponseEvent extends FtpEvent {
    private final String response;

    public FtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.responseReceived(this);
        }
    }
}
