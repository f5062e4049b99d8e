// Stand-in for a type of the patched Slide WebDAV library that the product was built with;
// the served slide-webdavlib 2.1 lacks it. Receives the progress of TransferWebdavResource's transfers.
package org.apache.webdav.lib;

import java.util.EventListener;

public interface WebdavListener extends EventListener {

    void progress(WebdavProgressEvent event);
}
