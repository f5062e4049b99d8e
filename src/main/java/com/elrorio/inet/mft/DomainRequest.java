package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.Map;

public class DomainRequest implements Request<DirectoryRequestHandler> {

    private final Domain domain;
    private Map properties;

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

    public Map getProperties() {
        return properties != null ? properties : new HashMap();
    }

    public void setProperties(Map properties) {
        Assert.notNull(properties);
		this.properties = properties;
    }
}
