package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import java.util.Enumeration;

/** Sent to the listeners of an Sftp client when a remote directory listing is received. */
public class SftpListingEvent extends SftpEvent {

    public SftpListingEvent(Sftp sftp, Enumeration listing) {
        super(sftp);
    }

    /**
     * Routes the event to dirListing.
     */
    public void acceptListener(SftpListener sftpListener) {
        sftpListener.dirListing(this);
    }
}
