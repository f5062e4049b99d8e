package com.elrorio;

/**
 * A {@link TransferListener} that ignores every event; subclasses override the ones they need.
 */
public class EventFlags implements TransferListener {

    /**
     * Every method is empty, so an instance used directly drops all events.
     */
    public void onStatus(PathPair localRemotePaths) {
    }

    public void transfer(TransferTask task) {
    }

    public void onConnection(PathRemovedEvent pathRemovedEvent) {
    }

    public void onTiming(TransferCompletedEvent transferCompletedEvent) {
    }

    public void onProgress(WorkerIdMessage message) {
    }
}
