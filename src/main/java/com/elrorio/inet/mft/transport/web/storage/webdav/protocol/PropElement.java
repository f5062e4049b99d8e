package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

/** The DAV prop element holding the given properties. */
public class PropElement extends XmlElement {
    public PropElement(DavProperty... properties) {
        super("prop");
        // Each property adds its own element, in argument order; none gives an empty prop.
        for (DavProperty property : properties) {
            children.add(property.toXml());
        }
    }
}
