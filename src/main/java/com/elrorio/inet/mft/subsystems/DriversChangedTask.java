/*
 * Runnable that logs a drivers-changed event and then passes its driver set to the failover
 * service's manager; any exception goes to the service's sync-error log instead of reaching the
 * thread that runs the task.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DBDriversChangedEvent;

class DriversChangedTask implements Runnable
{
    final DBDriversChangedEvent event;
    final FailoverService domainHost;

    DriversChangedTask(final FailoverService host, final DBDriversChangedEvent inEvent)
    {
        domainHost = host;
        event = inEvent;
    }

    public void run()
    {
        try
        {
            domainHost.logDebugEvent(event);
            domainHost.manager.setDbDrivers(event.getDrivers());
        }
        catch (Exception error)
        {
            domainHost.logSyncError(error);
        }
    }
}
