/*
 * Carries the new management access service configuration and hands itself, with the event
 * context, to the handler's handle method.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.ManagementAccessServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Tells that the settings of the management access service changed.
 */
public class ManagementAccessServiceConfigurationChangedEvent implements Event<ManagementAccessServiceConfigurationChangedEvent.Handler> {

    private final ManagementAccessServiceConfiguration configuration;

    public ManagementAccessServiceConfigurationChangedEvent(ManagementAccessServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * The context comes with each delivery rather than being stored, so one event can be
     * dispatched under different contexts.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public ManagementAccessServiceConfiguration getConfiguration() {
        return configuration;
    }

    public interface Handler extends Event.EventHandler {
        void handle(ManagementAccessServiceConfigurationChangedEvent event, EventContext context);
    }
}
