package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

/** The DAV resourcetype property: holds a collection element for directories. */
public class ResourceTypeProperty extends BaseDavProperty<Boolean> {
    public ResourceTypeProperty(boolean collection) {
        super(RESOURCE_TYPE, collection);
    }

    @Override
    public XmlElement toXml() {
        // A directory gives a resourcetype holding collection; a file gives an empty resourcetype.
        return value ? new XmlElement(name, new XmlElement("collection")) : new XmlElement(name);
    }
}
