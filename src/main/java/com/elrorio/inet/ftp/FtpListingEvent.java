/*
 * Wraps a directory listing's Enumeration by reference. An Enumeration has no reset, so elements
 * one listener consumes are not seen again through it by the next.
 */
package com.elrorio.inet.ftp;

import java.util.Enumeration;

public class FtpListingEvent extends FtpEvent {
    private final Enumeration listing;

    public FtpListingEvent(Object source, Enumeration listing) {
        super(source);
        this.listing = listing;
    }

    public Enumeration getListing() {
        return listing;
    }

    public void accept(FtpListener ftpListener) {
        if (ftpListener != null) {
            ftpListener.listing(this);
        }
    }
}
