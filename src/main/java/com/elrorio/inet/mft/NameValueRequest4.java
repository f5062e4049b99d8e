/*
 * Carries a name and a value, each passed through Assert.notNull and kept in final fields, to
 * NameValueRequestHandler2.handle. The class itself doesn't interpret either string. accept
 * returns true once handle returns, and onNotHandled throws RequestNotHandledException carrying
 * this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the IP access service to block an address, for a reason.
 */
public class NameValueRequest4 implements Request<NameValueRequestHandler2> {

    private final String name;
    private final String value;

    public NameValueRequest4(String name, String value) {
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean accept(NameValueRequestHandler2 handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
