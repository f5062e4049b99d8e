/*
 * Holds a collection of ad hoc transfer advices for an AdviceListRequestHandler. Unlike sibling
 * requests that always return true, accept passes on the handler's own boolean.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.Collection;

public class AdviceListRequest implements Request<AdviceListRequestHandler> {

    /**
     * Null until setAdvices is called; the setter keeps the given collection itself rather than a
     * copy.
     */
    private Collection<AdHocTransferAdvice> advices;

    public Collection<AdHocTransferAdvice> getAdvices() {
        return advices;
    }

    public void setAdvices(Collection<AdHocTransferAdvice> advices) {
        Assert.notNull(advices);
        this.advices = advices;
    }

    public boolean accept(AdviceListRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
