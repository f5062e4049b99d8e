/*
 * Carries one command string; accept routes it to a listener's commandSent callback and ignores a
 * null listener.
 */
package com.elrorio.inet.ftp;

public class FtpCommandEvent extends FtpEvent {
    private final String command;

    public FtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.commandSent(this);
        }
    }
}
