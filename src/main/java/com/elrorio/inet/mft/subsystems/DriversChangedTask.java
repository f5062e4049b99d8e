package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DBDriversChangedEvent;

class DriversChangedTask implements Runnable
{
    final DBDriversChangedEvent event;
    final DomainHost domainHost;

    DriversChangedTask(final DomainHost host, final DBDriversChangedEvent inEvent)
    {
        domainHost = host;
        event = inEvent;
    }

    public void run()
    {
        try
        {
            domainHost.logForRevision(event);
            domainHost.manager.setDbDrivers(event.getDrivers());
        }
        catch (Exception error)
        {
            domainHost.logErr(error);
        }
    }
}
