package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.event.EventContext;

/** What the embedded web service hands to its servlets and filters: the server's event context. */
public interface WebApplicationContext {

    /** Servlet context attribute under which the web service stores this context. */
    String APPLICATION_CONTEXT_KEY = WebApplicationContext.class.getName();

    EventContext getApplicationContext();
}
