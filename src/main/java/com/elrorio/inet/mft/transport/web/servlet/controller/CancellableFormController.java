/*
 * Adds a cancel path on top of SimpleFormController. A request that carries the cancel parameter,
 * with any value and by any HTTP method, counts as a submission and returns the configured cancel
 * view instead of running normal submission processing. The parameter name defaults to a built-in
 * constant, and only subclasses may change it. The cancel view has to be set before a cancel
 * request arrives, otherwise onCancel fails its assertion.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.util.Assert;

public class CancellableFormController extends SimpleFormController {

    private static final String PARAM_CANCEL = decodeString(decodeChars(""));

    private static final String cancelViewMessage = decodeString(decodeChars(""));

    /**
     * Stays null until setCancelView is called, and that setter refuses null.
     */
    private View cancelView;

    /** The name of the parameter that contains the cancel flag. */
    private String cancelParam;

    public CancellableFormController() {
        // Installs the default parameter name, which goes through the same Assert.isValidString
        // check as a name set by a subclass.
        setCancelParam(PARAM_CANCEL);
    }

    public View getCancelView() {
        return cancelView;
    }

    public void setCancelView(View cancelView) {
        Assert.notNull(cancelView);
        this.cancelView = cancelView;
    }

    public String getCancelParam() {
        return cancelParam;
    }

    protected void setCancelParam(String cancelParam) {
        Assert.isValidString(cancelParam);
        this.cancelParam = cancelParam;
    }

    // common logic

    @Override
    protected View processFormSubmission(RequestContext request, ResponseContext response) {
        // Cancel is checked first, so a POST that carries the cancel parameter goes to onCancel
        // and never reaches the parent's processing.
        return isCancel(request) ? onCancel(request, response) : super.processFormSubmission(request, response);
    }

    @Override
    protected boolean isFormSubmission(RequestContext request) {
        // A GET that carries the cancel parameter is also routed to processFormSubmission instead
        // of showing a new form.
        return super.isFormSubmission(request) || isCancel(request);
    }

    // cancellable logic

    protected View onCancel(RequestContext request, ResponseContext response) {
        View cancel = getCancelView();
        // Fails here, with the class's message, when no cancel view has been configured.
        Assert.notNull(cancel, cancelViewMessage);
        return cancel;
    }

    protected boolean isCancel(RequestContext request) {
        // This tests only for presence: an empty value still counts as a cancel, and only a
        // missing parameter gives null.
        return request.getParameter(getCancelParam()) != null;
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 8;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
