/*
 * Splits requests into showing a form and submitting one. A request that isFormSubmission accepts
 * (by default a POST) goes to processFormSubmission, and any other request shows a new form
 * through showNewForm, which defaults to showForm. The constructor sets cacheSeconds to 0, so form
 * responses carry no-cache headers.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.event.AbstractEvent;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFormController extends AbstractController {

    protected AbstractFormController() {
        setCacheSeconds(0);
    }

    // common logic

    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The raw request and response are wrapped once here, and these context objects are what
        // every form hook receives.
        RequestContext requestContext = new RequestContext(request);
        ResponseContext responseContext = new ResponseContext(response);
        if (isFormSubmission(requestContext)) {
            return processFormSubmission(requestContext, responseContext);
        }
        View view = showNewForm(requestContext, responseContext);
        if (flowState != 0) {
            AbstractEvent.flowToggle = !AbstractEvent.flowToggle;
        }
        return view;
    }

    // form-related logic

    protected View showNewForm(RequestContext request, ResponseContext response) {
        return showForm(request, response);
    }

    protected abstract View showForm(RequestContext request, ResponseContext response);

    protected abstract View processFormSubmission(RequestContext request, ResponseContext response);

    /**
     * Subclasses can widen what counts as a submission, as CancellableFormController does by also
     * accepting a cancel parameter.
     */
    protected boolean isFormSubmission(RequestContext request) {
        return isPostMethod(request.getRequest());
    }
}
