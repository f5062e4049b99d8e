package com.elrorio.inet.mft.transport.web.storage.webdav;

/** Values of the WebDAV Depth header. */
public enum Depth {
    /**
     * Infinity is the header value "infinity"; Zero and One are 0 and 1.
     */
    Zero, One, Infinity
}
