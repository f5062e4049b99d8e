package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import java.util.Enumeration;

/** Sent to the listeners of an Sftp client when a remote directory listing is received. */
public class SftpListingEvent extends SftpEvent {

    private final Enumeration listing;

    public SftpListingEvent(Sftp sftp, Enumeration listing) {
        super(sftp);
        this.listing = listing;
    }

    public Enumeration getListing() {
        return listing;
    }

    public void acceptListener(SftpListener sftpListener) {
        sftpListener.dirListing(this);
    }
}
