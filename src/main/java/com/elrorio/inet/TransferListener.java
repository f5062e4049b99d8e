/*
 * Event listener with three callbacks, which take a MessageEvent, a StatusEvent and a TimedEvent.
 */
package com.elrorio.inet;

import java.util.EventListener;

public interface TransferListener extends EventListener {

    void onStatus(MessageEvent event);

    void onLog(StatusEvent event);

    void onProgress(TimedEvent event);
}
