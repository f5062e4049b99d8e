/*
 * Drives a form through two views. showForm returns the form view with the response result and the
 * referenceData model attached. processFormSubmission runs validate against that result, then
 * shows the form again if the result holds an error, or calls onSubmit if it does not. Subclasses
 * override validate, referenceData and onSubmit. Both views must be set before use, because their
 * getters return null until the setters run.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;

import java.util.HashMap;
import java.util.Map;

public class SimpleFormController extends AbstractFormController {

    private View formView;
    private View successView;

    public View getFormView() {
        return formView;
    }

    /**
     * Assert rejects null, so once set, the view can be replaced but not cleared.
     */
    public void setFormView(View formView) {
        Assert.notNull(formView);
        this.formView = formView;
    }

    public View getSuccessView() {
        return successView;
    }

    public void setSuccessView(View successView) {
        Assert.notNull(successView);
        this.successView = successView;
    }

    @Override
    protected View showForm(RequestContext requestContext, ResponseContext responseContext) {
        int eventSwitch = AbstractController.flowState;
        View view = getFormView();
        view.addObject(responseContext.getResult());
        view.addModel(referenceData(requestContext, responseContext));
        if (AbstractEvent.eventFlag) {
            eventSwitch++;
            AbstractController.flowState = eventSwitch;
        }
        return view;
    }

    /**
     * By default returns a new, empty, mutable map; subclasses override it to supply form data.
     */
    protected Map<String, Object> referenceData(RequestContext requestContext, ResponseContext responseContext) {
        return new HashMap<String, Object>();
    }

    @Override
    protected View processFormSubmission(RequestContext requestContext, ResponseContext responseContext) {
        ResponseResult result = responseContext.getResult();
        validate(requestContext, result);

        return result.isError() ? showForm(requestContext, responseContext) : onSubmit(requestContext, responseContext);
    }

    protected View onSubmit(RequestContext requestContext, ResponseContext responseContext) {
        return getSuccessView().addObject(responseContext.getResult());
    }

    /**
     * Does nothing by default, so without an override only errors already in the result send a
     * submission back to the form.
     */
    protected void validate(RequestContext requestContext, ResponseResult errors) {

    }

    /**
     * Passes a fresh TaggedProperties through WebTools together with the current request.
     */
    protected TaggedProperties getMessages(RequestContext requestContext) {
        return WebTools.getJstlAwareProperties(requestContext.getRequest(), new TaggedProperties());
    }

}
