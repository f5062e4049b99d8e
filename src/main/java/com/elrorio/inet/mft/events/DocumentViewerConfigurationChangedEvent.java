/*
 * Carries the new document viewer configuration and hands itself to its Handler together with the
 * event context.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.DocumentViewerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Tells that the document viewer's settings changed.
 */
public class DocumentViewerConfigurationChangedEvent implements Event<DocumentViewerConfigurationChangedEvent.Handler> {

    private final DocumentViewerConfiguration configuration;

    public DocumentViewerConfigurationChangedEvent(DocumentViewerConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * The context is passed alongside the event rather than stored in it, so one event instance
     * can be delivered under different contexts.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public DocumentViewerConfiguration getConfiguration() {
        return configuration;
    }

    public interface Handler extends Event.EventHandler {
        void handle(DocumentViewerConfigurationChangedEvent event, EventContext context);
    }
}
