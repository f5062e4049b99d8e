package com.elrorio;

import java.util.EventListener;

/**
 * Told by a {@link TransferManager} how a synchronization of folders goes.
 */
public interface TransferListener extends EventListener {

    /** The local and remote paths being compared. */
    void onStatus(PathPair localRemotePaths);

    /** A file or directory is about to be transferred. */
    void transfer(TransferTask task);

    /** A path has been removed. */
    void onConnection(PathRemovedEvent pathRemovedEvent);

    /** The synchronization has ended; tells how long it took. */
    void onTiming(TransferCompletedEvent transferCompletedEvent);

    /** A worker's progress. */
    void onProgress(WorkerIdMessage message);
}
