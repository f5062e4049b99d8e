/*
 * Writes a lockscope element whose child is shared for Scope.Shared and exclusive for any other
 * scope, null included.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import com.elrorio.inet.mft.transport.web.storage.webdav.Lock;

/** The DAV lockscope element. */
public class LockScopeElement extends XmlElement {
    public LockScopeElement(Lock.Scope scope) {
        super("lockscope", new XmlElement(scope == Lock.Scope.Shared ? "shared" : "exclusive"));
    }
}
