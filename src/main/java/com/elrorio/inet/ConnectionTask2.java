/*
 * Runs one upload as a worker: it starts the Session with itself as progress listener, then
 * reports success or failure to the owning FileServerProtocol along with the handler's byte count.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.net.AsyncMessageConnection;

public class ConnectionTask2 implements Worker, ProgressListener2 {

    private final AsyncMessageConnection<Message2> connection;
    private final FileSession source;
    private final VirtualFile target;
    private final Session handler;

    final FileServerProtocol owner;

    public ConnectionTask2(FileServerProtocol owner, AsyncMessageConnection<Message2> connection, FileSession source,
            VirtualFile target, Session handler) {
        this.owner = owner;
        this.connection = connection;
        this.source = source;
        this.target = target;
        this.handler = handler;
    }

    public void run() {
        try {
            handler.start(this);
            // Reached only if start returns normally; any Throwable, errors included, goes to
            // failUpload with the bytes counted so far.
            owner.completeUpload(connection, source, target, handler.getTotalBytes());
        } catch (Throwable e) {
            owner.failUpload(connection, source, target, handler.getTotalBytes(), e);
        } finally {
            System.gc();
        }
    }

    public void cancel() {
        handler.stop();
    }

    /**
     * Progress reports arrive here but are not used.
     */
    public void onProgress(Session channel, long bytesDone) {
    }

}
