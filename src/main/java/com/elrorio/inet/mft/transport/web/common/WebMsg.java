/*
 * Abstract base for web messages fired as NamedEvent2 on a connection context. Each message
 * carries the request and response contexts, so handlers can read parameters and write results
 * through one object. The two-argument constructor takes the connection context from the session
 * stored in the request context.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ConnectionContext2;
import com.elrorio.inet.NamedEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WebMsg extends NamedEvent2 {

    protected final RequestContext requestContext;
    protected final ResponseContext responseContext;
    /**
     * Public, static and mutable: one value shared by all code in the process, read by
     * RequestContext.setUserInterface and WebDavRequest.parseCredentials.
     */
    public static boolean enabled;

    protected WebMsg(RequestContext requestContext, ResponseContext responseContext) {
        this(requestContext.getSession(), requestContext, responseContext);
    }

    /**
     * The superclass receives the connection context first, and then both web contexts are checked
     * with Assert.notNull.
     */
    protected WebMsg(ConnectionContext2 connectionCtx, RequestContext requestContext, ResponseContext responseContext) {
        super(connectionCtx);

        Assert.notNull(requestContext);
        this.requestContext = requestContext;

        Assert.notNull(responseContext);
        this.responseContext = responseContext;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResult() {
        return responseContext.getResult();
    }

    public TaggedProperties getDomainResources(String domain, boolean embedded) {
        return requestContext.getDomainResources(domain, embedded);
    }
}
