/*
 * Runnable that logs a service-deleted event and then deletes that service, by domain name and
 * descriptor, through the host's manager. Any exception is caught and logged as a sync error
 * instead of being thrown.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.ServiceDeletedEvent;

class ServiceDeletedTask implements Runnable {

	final ServiceDeletedEvent event;
	final FailoverService host;

	ServiceDeletedTask(FailoverService domainhost, ServiceDeletedEvent serviceDeleteEvent) {
		host = domainhost;
		event = serviceDeleteEvent;
	}

	public void run() {
		try {
			host.logDebugEvent(event);
			host.manager.deleteService(event.getDomainName(), event.getDescriptor());
		} catch (Exception e) {
			host.logSyncError(e);
		}
	}
}
