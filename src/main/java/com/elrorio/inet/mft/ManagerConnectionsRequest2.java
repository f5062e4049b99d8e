/*
 * Holds a collection of manager connections for a KeyRequestHandler. accept calls handleKey and
 * returns true. setConnections stores a non-null collection. An unhandled request throws
 * RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class ManagerConnectionsRequest2 implements Request<KeyRequestHandler>
{
    /**
     * Null until setConnections runs; the caller's collection itself is stored, so later changes
     * to it show through getConnections.
     */
    private Collection<ManagerConnection> connections;

    public boolean accept(KeyRequestHandler handler, EventContext context)
            throws RequestException
    {
        handler.handleKey(this,context);
        return true;
    }

    public void onNotHandled() throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public Collection<ManagerConnection> getConnections()
    {
        return connections;
    }

    public void setConnections(Collection<ManagerConnection> connections)
    {
        Assert.notNull(connections);
        this.connections = connections;
    }
}
