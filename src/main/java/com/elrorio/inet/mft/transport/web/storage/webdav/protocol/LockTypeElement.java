/*
 * Writes a locktype element whose child is always write, Write being the only Lock.Type.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;

/** The DAV locktype element. */
public class LockTypeElement extends XmlElement {
    public LockTypeElement(Lock.Type type) {
        super("locktype", new XmlElement("write"));
    }
}
