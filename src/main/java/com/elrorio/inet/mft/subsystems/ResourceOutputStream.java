/*
 * OutputStream over a stream opened from a FileTransferResource's transfer for a named target,
 * starting at the skip offset. Every write and flush is forwarded unchanged. close closes that
 * stream and returns the resource to its ResourcePool.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.OutputStream;

public final class ResourceOutputStream extends OutputStream {

    private final FileTransferResource resource;
    private final OutputStream stream;
    private final ResourcePool pool;
    /**
     * Makes close idempotent, so a second close does not close the stream or release the resource
     * again.
     */
    private boolean closed;

    /**
     * If getOutputStream throws, nothing is released here, and the caller still holds the
     * resource.
     */
    public ResourceOutputStream(FileTransferResource resource, String name, long skip, ResourcePool pool) throws FileTransferException {
        this.resource = resource;
        this.stream = this.resource.getTransfer().getOutputStream(name, skip, false);
        this.pool = pool;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        IOTools.close(stream);
        pool.release(resource);
        closed = true;
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }

    @Override
    public void write(int b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        stream.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        stream.write(b, off, len);
    }
}
