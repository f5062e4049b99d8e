package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

/** The DAV propstat element: properties and the HTTP status that applies to them. */
public class PropStatElement extends XmlElement {
    public PropStatElement(int status, DavProperty[] properties) {
        super("propstat", new PropElement(properties), new XmlElement("status", "HTTP/1.1 " + status + " " + reason(status)));
    }

    private static String reason(int status) {
        // Only 200 and 404 have a phrase; 423 gives "HTTP/1.1 423 " with a trailing space.
        return status == 200 ? "OK" : status == 404 ? "Not Found" : "";
    }
}
