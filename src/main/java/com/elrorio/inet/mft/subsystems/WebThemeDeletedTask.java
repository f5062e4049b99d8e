/*
 * Runnable that logs a web-theme-deleted event and then asks the failover service's manager to
 * delete that theme under the event context's name. Any exception goes to the service's sync-error
 * log instead of reaching the thread that runs the task.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.WebThemeDeletedEvent;
import com.elrorio.util.event.EventContext;

class WebThemeDeletedTask implements Runnable
{
    final WebThemeDeletedEvent event;
    final EventContext context;
    final FailoverService domainHost;

    WebThemeDeletedTask(final FailoverService host, final WebThemeDeletedEvent inEvent, final EventContext inContext)
    {
        domainHost = host;
        event = inEvent;
        context = inContext;
    }

    public void run()
    {
        try
        {
            domainHost.logDebugEvent(event);
            // The context name is read when the task runs, from the context captured at
            // construction.
            domainHost.manager.deleteWebTheme(context.getName(), event.getThemeName());
        }
        catch (Exception error)
        {
            domainHost.logSyncError(error);
        }
    }
}
