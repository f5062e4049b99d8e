/*
 * Carries a non-null FailoverServiceConfiguration to FailoverRequestHandler through accept, which
 * always returns true. onNotHandled throws RequestNotHandledException, so a failover request that
 * no handler takes surfaces as an error.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class FailoverRequest
    implements Request<FailoverRequestHandler>
{
    /**
     * Fixed at construction and never replaced, so every handler sees the same configuration
     * object.
     */
    private final FailoverServiceConfiguration configuration;

    public FailoverRequest(FailoverServiceConfiguration configuration)
    {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public boolean accept(FailoverRequestHandler requestHandler, EventContext eventContext)
        throws RequestException
    {
        requestHandler.handleFailoverRequest(this, eventContext);
        return true;
    }

    public void onNotHandled()
        throws RequestException
    {
        throw new RequestNotHandledException(this);
    }

    public FailoverServiceConfiguration getConfiguration()
    {
        return configuration;
    }
}
