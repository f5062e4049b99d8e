/*
 * Carries a non-null domain to a directory handler, along with an optional map of transfer quotas
 * keyed by string. accept forwards to handle and returns true, and onNotHandled throws.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.Map;

public class DomainRequest implements Request<DirectoryRequestHandler> {

    private final Domain domain;
    /**
     * Stays null until setProperties is called; getProperties hides that case from callers.
     */
    private Map<String, AccountTransferQuota> properties;

    public DomainRequest(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public boolean accept(DirectoryRequestHandler h, EventContext c) throws Request.RequestException {
        h.handle(this, c);
        return true;
    }

    public void onNotHandled() throws Request.RequestException {
        throw new Request.RequestNotHandledException(this);
    }

    public Domain getDomain() {
        return domain;
    }

    public Map<String, AccountTransferQuota> getProperties() {
        // When nothing has been set, each call returns a new empty HashMap, so entries a caller
        // puts into it are not kept by this request.
        return properties != null ? properties : new HashMap<String, AccountTransferQuota>();
    }

    public void setProperties(Map<String, AccountTransferQuota> properties) {
        Assert.notNull(properties);
		this.properties = properties;
    }
}
