/*
 * Runs one Session and tells the FileServerProtocol how it ended, passing the connection, file
 * session, folder and the session's total byte count. run starts the session with this object as
 * its progress listener, then calls completeDownload on normal return or failDownload with the
 * Throwable on any failure. cancel asks the session to stop, and onProgress ignores every update.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileSession;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.net.AsyncMessageConnection;

/**
 * Runs a session and reports its outcome to the owning protocol.
 */
public class ConnectionWorker implements Worker, ProgressListener2 {


    private final AsyncMessageConnection<Message2> connection;

    private final FileSession fileSystem;
    private final VirtualFile folder;
    private final Session task;
    final FileServerProtocol protocol;


    public ConnectionWorker(FileServerProtocol protocol, AsyncMessageConnection source,
                            FileSession fileSystem, VirtualFile folder, Session task)
    {
        this.protocol = protocol;

        this.connection = source;
        this.fileSystem = fileSystem;
        this.folder = folder;
        this.task = task;
    }


    public void run() {

        try {

            task.start(this);

            // Runs only after start returns without throwing, so completion is reported only once
            // start has finished.
            protocol.completeDownload(this.connection, fileSystem, folder, task.getTotalBytes());
        }
        catch (Throwable thr) {

            // Catching Throwable, Errors included, means the protocol is told of every failure,
            // with whatever getTotalBytes returns at that point.
            protocol.failDownload(this.connection, fileSystem, folder, task.getTotalBytes(), thr);
        }
        finally {

            // Requests a garbage collection after every run, whether it succeeded or failed.
            System.gc();
        }
    }


    /**
     * Cancel the current task.
     */
    public void cancel() {

        task.stop();
    }

    public void onProgress(Session session, long processed) {
    }

}
