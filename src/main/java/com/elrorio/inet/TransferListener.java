package com.elrorio.inet;

import java.util.EventListener;

public interface TransferListener extends EventListener {

    void onMessage(MessageEvent event);

    void onStatus(StatusEvent event);

    void onTimedEvent(TimedEvent event);
}
