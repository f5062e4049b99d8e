package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class ManagerConnectionsRequest implements Request<ManagerConnectionsRequestHandler> {

	private final Collection<ManagerConnection> connections;

	public ManagerConnectionsRequest(Collection<ManagerConnection> connections) {
		Assert.notNull(connections);
		this.connections = connections;
	}

	public boolean accept(ManagerConnectionsRequestHandler h, EventContext c) throws RequestException {
		h.handleSync(this, c);
		return true;
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public Collection<ManagerConnection> getConnections() {
		return connections;
	}
}
