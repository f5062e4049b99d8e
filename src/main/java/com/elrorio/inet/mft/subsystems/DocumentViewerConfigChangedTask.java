package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DocumentViewerConfigurationChangedEvent;

class DocumentViewerConfigChangedTask implements Runnable {

	final DocumentViewerConfigurationChangedEvent event;
	final DomainHost host;

	DocumentViewerConfigChangedTask(
			DomainHost domainhost,
			DocumentViewerConfigurationChangedEvent changedEvent) {
		host = domainhost;
		event = changedEvent;
	}

	public void run() {
		try {
			DomainHost.logDebugEvent(host, event);
			host.manager.setDocumentViewerConfiguration(event.getConfiguration());
		} catch (Exception e) {
			DomainHost.logSyncError(host, e);
		}
	}
}
