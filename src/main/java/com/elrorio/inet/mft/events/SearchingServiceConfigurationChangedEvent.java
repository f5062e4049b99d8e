/*
 * Carries the new searching service configuration and hands itself, with the event context, to the
 * handler's handle method.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Tells that the settings of the searching service changed.
 */
public class SearchingServiceConfigurationChangedEvent implements Event<SearchingServiceConfigurationChangedEvent.Handler> {

    private final SearchingServiceConfiguration configuration;

    public SearchingServiceConfigurationChangedEvent(SearchingServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * The context comes with each delivery rather than being stored, so one event instance can
     * serve different contexts.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    public interface Handler extends Event.EventHandler {
        void handle(SearchingServiceConfigurationChangedEvent event, EventContext context);
    }
}
