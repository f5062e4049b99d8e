/*
 * InputStream over a file read through a pooled FileTransferResource. The constructor opens the
 * remote stream at the given file pointer, every read, skip and mark call passes straight to that
 * stream, and close shuts the stream and releases the resource to the pool. The resource is held
 * for the stream's whole life, so it goes back only when the caller closes.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.InputStream;

public final class RemoteFileInputStream
extends InputStream {
    private final FileTransferResource source;
    private final InputStream stream;
    private final ResourcePool pool;
    private boolean closed;

    /**
     * If getInputStream throws, the exception leaves the constructor and the resource is not
     * released here.
     */
    public RemoteFileInputStream(FileTransferResource source, String fileName, long filePointer, ResourcePool pool) throws FileTransferException {
        this.source = source;
        this.stream = this.source.getTransfer().getInputStream(fileName, filePointer);
        this.pool = pool;
    }

    @Override
    public int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public int read() throws IOException {
        return this.stream.read();
    }

    // closes the stream once and hands the resource back to the pool
    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        // The stream is closed before the resource is released, so the resource returns to the
        // pool only after its stream is shut; the flag makes a second close return at once instead
        // of releasing the resource twice.
        IOTools.close(this.stream);
        this.pool.release(this.source);
        this.closed = true;
    }

    @Override
    public void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public void mark(int readLimit) {
        this.stream.mark(readLimit);
    }

    @Override
    public long skip(long n) throws IOException {
        return this.stream.skip(n);
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return this.stream.read(buffer);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return this.stream.read(buffer, offset, length);
    }
}
