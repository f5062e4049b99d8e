/*
 * Runnable that deletes one trading partner through the FailoverService's manager, using the
 * context's name as the first argument and the event's partner name as the second. It logs the
 * event first.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.TradingPartnerDeletedEvent;
import com.elrorio.util.event.EventContext;

class TradingPartnerDeletionTask implements Runnable {

    final TradingPartnerDeletedEvent event; final EventContext context; final FailoverService failoverService;

    TradingPartnerDeletionTask(FailoverService failoverservice, TradingPartnerDeletedEvent tradingpartnerdeletedevent, EventContext eventcontext)
    {
        super();
        failoverService = failoverservice;
        event = tradingpartnerdeletedevent;
        context = eventcontext;
    }

    public void run()
    {
        try
        {
            failoverService.logDebugEvent(event);
            failoverService.manager.deleteTradingPartner(context.getName(), event.getPartnerName());
        }
        catch(Exception exception)
        {
            // Any Exception from the logging or the delete is passed to logSyncError instead of
            // propagating, so the thread running this task sees no failure.
            failoverService.logSyncError(exception);
        }
    }
}
