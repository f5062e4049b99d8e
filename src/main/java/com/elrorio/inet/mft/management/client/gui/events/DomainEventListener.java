/*
 * Handler that DomainEvent calls with a domain's statistics.
 */
package com.elrorio.inet.mft.management.client.gui.events;

import com.elrorio.util.event.EventHandler;

public interface DomainEventListener extends EventHandler {

    void onDomainEvent(DomainEvent event);
}
