/*
 * Passes a non-null collection of manager connections to a sync handler. accept calls handleSync
 * and returns true, and onNotHandled throws a not-handled exception.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class ManagerConnectionsRequest implements Request<SyncRequestHandler> {

	private final Collection<ManagerConnection> connections;

	public ManagerConnectionsRequest(Collection<ManagerConnection> connections) {
		Assert.notNull(connections);
		this.connections = connections;
	}

	public boolean accept(SyncRequestHandler h, EventContext c) throws RequestException {
		h.handleSync(this, c);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	/**
	 * Returns the collection given to the constructor; this class makes no copy.
	 */
	public Collection<ManagerConnection> getConnections() {
		return connections;
	}
}
