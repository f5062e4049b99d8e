package com.elrorio.inet.mft.management.client.gui.domain.triggers;

/** Hears the end of a TriggerRunTask. */
public interface TriggerRunCallback {

    void onFinished(TriggerRunTask task);

    /**
     * Receives the exception that ended the task.
     */
    void onError(TriggerRunTask task, Exception e);
}
