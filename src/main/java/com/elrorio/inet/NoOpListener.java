/*
 * Transfer listener whose callbacks ignore every status, log and progress event.
 */
package com.elrorio.inet;

public class NoOpListener implements TransferListener {
    public void onStatus(MessageEvent e) {}
    public void onLog(StatusEvent e) {}
    public void onProgress(TimedEvent e) {}
}
