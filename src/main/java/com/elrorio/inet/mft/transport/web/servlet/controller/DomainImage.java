package com.elrorio.inet.mft.transport.web.servlet.controller;

/** An image of a domain's branding, named in the request: its bytes and when it last changed. */
public class DomainImage {

    private final String name;
    private final byte[] data;
    /**
     * Zero until setLastModified is called; the constructor does not set it.
     */
    private long lastModified;

    public DomainImage(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
