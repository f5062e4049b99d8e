/*
 * Carries the email service configuration and its properties. Handlers get a combined descriptor
 * from getDescriptor, and accept forwards the event with the delivery context.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.EmailServiceDescriptor;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

/**
 * Tells that the settings of the email service changed.
 */
public class EmailServiceConfigurationChangedEvent implements Event<EmailServiceConfigurationChangedEvent.Handler> {

    private final EmailServiceConfiguration configuration;
    /**
     * The properties travel with the configuration because getDescriptor needs both.
     */
    private final Properties properties;

    public EmailServiceConfigurationChangedEvent(EmailServiceConfiguration configuration, Properties properties) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    /** @return the new settings, as the failover manager stores them */
    public EmailServiceDescriptor getDescriptor() {
        // Builds a new descriptor on every call from the two stored objects, so two calls give two
        // distinct descriptor instances over the same configuration and properties.
        return new EmailServiceDescriptor(configuration, properties);
    }

    public interface Handler extends Event.EventHandler {
        void handle(EmailServiceConfigurationChangedEvent event, EventContext context);
    }
}
