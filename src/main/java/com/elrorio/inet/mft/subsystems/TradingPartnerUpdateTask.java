/*
 * Runs one TradingPartnerUpdatedEvent. It first passes the event to FailoverService.access$100,
 * then stores the event's partner under the context's name through the service's manager. An
 * exception from either step goes to FailoverService.access$300 instead of escaping the thread
 * that runs the task.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.TradingPartnerUpdatedEvent;
import com.elrorio.util.event.EventContext;

class TradingPartnerUpdateTask implements Runnable {
    final TradingPartnerUpdatedEvent event;
    final EventContext context;
    final FailoverService failoverService;

    TradingPartnerUpdateTask(FailoverService failoverService, TradingPartnerUpdatedEvent event, EventContext context) {
        this.failoverService = failoverService;
        this.event = event;
        this.context = context;
    }

    public void run() {
        try {
            FailoverService.access$100(failoverService, event);
            // Runs only if the access$100 call returned without throwing.
            failoverService.manager.storeTradingPartner(context.getName(), event.getPartner());
        } catch (Exception e) {
            FailoverService.access$300(failoverService, e);
        }
    }
}
