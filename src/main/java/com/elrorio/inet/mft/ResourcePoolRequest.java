/*
 * Carries no input and brings back a ResourcePool: the DataHandler sets it through setPool, which
 * passes it through Assert.notNull, and the poster reads it with getPool, which gives null until
 * then. accept returns true after handle, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.resources.ResourcePool;

/**
 * Asks for the pool of the domain's remote resources.
 */
public class ResourcePoolRequest implements Request<DataHandler> {

    private ResourcePool pool;

    public ResourcePool getPool() {
        return pool;
    }

    public void setPool(ResourcePool pool) {
        Assert.notNull(pool);
        this.pool = pool;
    }

    public boolean accept(DataHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
