package com.elrorio.inet.mft.transport.web.storage.webdav.protocol;

import java.net.URI;

/** The DAV response element of one resource in a multistatus body. */
public class ResponseElement extends XmlElement {
    public ResponseElement(URI href, PropStatElement[] propStats) {
        // The href always comes first, then each propstat in array order.
        super("response", new HrefElement(href));
        for (PropStatElement propStat : propStats) {
            children.add(propStat);
        }
    }
}
