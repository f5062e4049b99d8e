/*
 * Request with a JMX configuration slot that stays null until setJmxConfiguration stores a
 * non-null value. accept passes the request to a RecordRequestHandler and returns true, and
 * onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class JmxConfigRequest implements Request<RecordRequestHandler> {

    public boolean accept(RecordRequestHandler handler, EventContext context) throws RequestException {
        handler.handleRequest(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    /**
     * Returns null until setJmxConfiguration has been called.
     */
    public JmxServiceConfiguration getJmxConfiguration() {
        return jmxConfiguration;
    }

    public void setJmxConfiguration(JmxServiceConfiguration jmxConfiguration) {
        Assert.notNull(jmxConfiguration);
        this.jmxConfiguration = jmxConfiguration;
    }

    private JmxServiceConfiguration jmxConfiguration;
}
