/*
 * Runnable that logs a document viewer configuration change event and then sets the event's
 * configuration on the host's manager. Any exception from either step is caught and passed to the
 * host's sync error log, so run never throws to whatever executes it.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.events.DocumentViewerConfigurationChangedEvent;

class DocumentViewerConfigChangedTask implements Runnable {

	final DocumentViewerConfigurationChangedEvent event;
	final FailoverService host;

	DocumentViewerConfigChangedTask(
			FailoverService domainhost,
			DocumentViewerConfigurationChangedEvent changedEvent) {
		host = domainhost;
		event = changedEvent;
	}

	public void run() {
		try {
			host.logDebugEvent(event);
			host.manager.setDocumentViewerConfiguration(event.getConfiguration());
		} catch (Exception e) {
			host.logSyncError(e);
		}
	}
}
