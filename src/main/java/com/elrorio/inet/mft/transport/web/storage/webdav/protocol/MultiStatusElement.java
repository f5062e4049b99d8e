package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

/** The root element of a 207 Multi-Status body. */
public class MultiStatusElement extends XmlElement {
    public MultiStatusElement(ResponseElement[] responses) {
        // The responses become children in array order.
        super("multistatus", responses);
    }
}
