/*
 * Carries the three parts of the embedded web service's new settings: configuration, tagged
 * resource properties and logo bytes. It hands itself with the event context to its Handler.
 */
package com.elrorio.inet.mft.events;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

/**
 * Tells that the settings of the embedded web service changed: its configuration, its resources and its logo.
 */
public class WebServiceConfigurationChangedEvent implements Event<WebServiceConfigurationChangedEvent.Handler> {

    private final WebConfiguration configuration;
    /**
     * Both arrays are stored and returned as the same references, so a handler that changes their
     * contents changes them for every later handler.
     */
    private final TaggedProperties[] resources;
    private final byte[] logo;

    public WebServiceConfigurationChangedEvent(WebConfiguration configuration, TaggedProperties[] resources, byte[] logo) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(resources);
        this.resources = resources;
        Assert.notNull(logo);
        this.logo = logo;
    }

    /**
     * The context is passed with each delivery rather than kept in the event.
     */
    public void accept(Handler handler, EventContext context) {
        handler.handle(this, context);
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getResources() {
        return resources;
    }

    public byte[] getLogo() {
        return logo;
    }

    public interface Handler extends Event.EventHandler {
        void handle(WebServiceConfigurationChangedEvent event, EventContext context);
    }
}
