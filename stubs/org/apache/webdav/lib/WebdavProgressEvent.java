// Stand-in for a type of the patched Slide WebDAV library that the product was built with;
// the served slide-webdavlib 2.1 lacks it. Tells how far a GET or PUT of TransferWebdavResource is.
package org.apache.webdav.lib;

import java.util.EventObject;

public class WebdavProgressEvent extends EventObject {

    private final String fileName;
    private final String path;
    private final long bytes;
    private final long totalBytes;

    public WebdavProgressEvent(Object source, String fileName, String path, long bytes, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    /** Bytes transferred so far. */
    public long getBytes() {
        return bytes;
    }

    /** Size of the whole transfer, or -1 if unknown. */
    public long getTotalBytes() {
        return totalBytes;
    }
}
