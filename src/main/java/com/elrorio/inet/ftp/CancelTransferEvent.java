/*
 * An event named by its class's simple name, "CancelTransferEvent" since the class is final, with
 * an empty parameter string. Its accept hands it to each CancelTransferListener through
 * onCancelTransfer.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the session's handlers to cancel the running data transfer.
 */
public final class CancelTransferEvent extends NamedEvent2 {

    public CancelTransferEvent(ConnectionContext2 context) {
        super(context);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CancelTransferListener) handler).onCancelTransfer(this);
    }
}
