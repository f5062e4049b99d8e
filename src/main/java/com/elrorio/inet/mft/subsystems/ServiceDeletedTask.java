package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ServiceDeletedEvent;

class ServiceDeletedTask implements Runnable {

	final ServiceDeletedEvent event;
	final DomainHost host;

	ServiceDeletedTask(DomainHost domainhost, ServiceDeletedEvent serviceDeleteEvent) {
		host = domainhost;
		event = serviceDeleteEvent;
	}

	public void run() {
		try {
			DomainHost.logDebugEvent(host, event);
			host.manager.deleteService(event.getDomainName(), event.getDescriptor());
		} catch (Exception e) {
			DomainHost.logSyncError(host, e);
		}
	}
}
