/*
 * Once a web app context has started, sets its session manager's maximum inactive interval from
 * the service's configured session lifetime.
 */
package com.elrorio.inet.mft.subsystems;

import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.webapp.WebAppContext;

class SessionTimeoutLifeCycle extends NoOpLifeCycleListener {

    final EmbeddedWebService service;

    SessionTimeoutLifeCycle(EmbeddedWebService service) {
        super(service);
        this.service = service;
    }

    @Override
    public void lifeCycleStarted(LifeCycle lifeCycle) {
        // The cast works only when this listener is registered on a WebAppContext. Any other
        // LifeCycle throws ClassCastException.
        applySessionTimeout((WebAppContext) lifeCycle);
    }

    private void applySessionTimeout(WebAppContext context) {
        // Integer division truncates to whole seconds. For example, 1,500,000 ms gives 1500 and
        // 999 ms gives 0.
        int seconds = (int) (service.configuration.getHttpSessionTtlMillis() / 1000);
        context.getSessionHandler().getSessionManager().setMaxInactiveInterval(seconds);
    }

}
