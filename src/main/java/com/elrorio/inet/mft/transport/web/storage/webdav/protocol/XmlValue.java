package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

/** A value that can be written as an XML element. */
public interface XmlValue {
    /**
     * Builds the element that this value adds to a response body.
     */
    XmlElement toXml();
}
