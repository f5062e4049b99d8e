package com.elrorio.inet.ftp;

/**
 * Receives the events of a server-to-server (FXP) transfer.
 */
public interface FxpListener {

    /**
     * Receives an FxpStartEvent, which carries the target and the file name.
     */
    void fxpStart(FxpStartEvent event);

    void fxpEnd(FxpEndEvent event);

    void fxpFailed(FxpFailedEvent event);
}
