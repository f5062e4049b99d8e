package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Base of the events an FTP client hands to its {@link FtpListener}s.
 */
public abstract class FtpEvent extends EventObject {

    protected FtpEvent(Object source) {
        super(source);
    }

    /**
     * Each subclass calls the one FtpListener method that fits its type.
     */
    public abstract void accept(FtpListener ftpListener);
}
