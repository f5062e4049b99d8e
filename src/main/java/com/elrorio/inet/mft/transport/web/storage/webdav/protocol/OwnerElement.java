package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

/** The DAV owner element of a lock. */
public class OwnerElement extends XmlElement {
    public OwnerElement(String owner) {
        // Written as escaped text; a null owner gives an empty owner element.
        super("owner", owner);
    }
}
