package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

/** The DAV timeout element of a lock; the value is in milliseconds, null for no timeout. */
public class TimeoutElement extends XmlElement {
    public TimeoutElement(Long timeout) {
        // Whole seconds, truncated: 90500 ms gives "Second-90".
        super("timeout", timeout != null ? "Second-" + timeout / 1000 : "Infinite");
    }
}
