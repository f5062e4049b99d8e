/*
 * Wraps one JmxServiceConfiguration, passed through Assert.notNull and never replaced, for
 * delivery to a JmxServiceConfigurationRequestHandler. accept calls handle and then returns true;
 * if handle throws, accept leaves before the return. onNotHandled throws
 * RequestNotHandledException carrying this request.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the JMX service manager to apply new settings.
 */
public class JmxServiceConfigurationRequest implements Request<JmxServiceConfigurationRequestHandler> {

    private final JmxServiceConfiguration configuration;

    public JmxServiceConfigurationRequest(JmxServiceConfiguration configuration) {
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public JmxServiceConfiguration getConfiguration() {
        return configuration;
    }

    public boolean accept(JmxServiceConfigurationRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
