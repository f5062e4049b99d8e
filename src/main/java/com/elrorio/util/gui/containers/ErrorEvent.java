/*
 * An AbstractEvent that carries a non-null Throwable and a flag asking handlers to show a message
 * box. fire hands off to the inherited iterateHandlers. accept casts the handler it receives to
 * ErrorEvent.Handler and calls handle with this event, so a handler of any other type would throw
 * ClassCastException there.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ErrorEvent extends AbstractEvent {

    public interface Handler extends EventHandler {
        public void handle(ErrorEvent event);
    }

    private final Throwable error;
    private final boolean showMessageBox;


    public ErrorEvent(EventContext context, Throwable error, boolean showMessageBox) {
        super(context);

        Assert.notNull(error);

        this.error = error;
        this.showMessageBox = showMessageBox;
    }

    public ErrorEvent(EventContext context, Throwable error) {
        // Defaults to showing no message box.
        this(context, error, false);
    }

    public Throwable getError() {
        return error;
    }

    public boolean isShowMessageBox() {
        return showMessageBox;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }
}
