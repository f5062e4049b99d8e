/*
 * Carries a domain name and a new description, both passed through Assert.notNull into final
 * fields, to SetDomainDescriptionRequestHandler. The request only names the domain and holds no
 * Domain object, so finding the domain by that name is left to the handler. accept returns true
 * after the handler returns, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the domain manager to change a domain's description.
 */
public class SetDomainDescriptionRequest implements Request<SetDomainDescriptionRequestHandler> {

    private final String domainName;
    private final String description;

    public SetDomainDescriptionRequest(String domainName, String description) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(description);
        this.description = description;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(SetDomainDescriptionRequestHandler handler, EventContext context) throws RequestException {
        handler.handleSetDomainDescriptionRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
