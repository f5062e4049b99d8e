package com.elrorio.inet.scp.events;

/** Receives the events of an Scp client. */
public interface ScpEventListener {

    /**
     * Receives each transfer progress event of the client.
     */
    void progress(ScpTransferProgressEvent event);
}
