/*
 * Wraps a LogRecord, checked non-null, as an event. dispatch hands it to the registered handlers,
 * each cast to LogRecordHandler, and returns this.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LogRecordEvent extends AbstractEvent {

    private final LogRecord record;

    public LogRecordEvent(EventContext ctx, LogRecord record) {
        super(ctx);
        Assert.notNull(record);
        this.record = record;
    }

    public LogRecord getRecord() {
        return record;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Unlike AccountEvent.dispatch, no handled check follows, so a record that no handler marks
     * causes no exception here.
     */
    public LogRecordEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((LogRecordHandler) eventHandler).handle(this);
    }
}
