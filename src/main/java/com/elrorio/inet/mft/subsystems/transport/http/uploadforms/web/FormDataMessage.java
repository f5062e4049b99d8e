/*
 * Wraps a web request that submits the field values for one file of an upload form. The form name
 * and file name come from two fixed request parameters. getParameterNames returns every other
 * parameter name, so a handler can copy exactly the uploaded fields. accept passes the message to
 * a FormDataMessage.Handler.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FormDataMessage extends WebMsg {

    private static final String FORM_PARAM = decodeString(prepareChars(""));
    private static final String FILENAME_PARAM = decodeString(prepareChars(""));
    private static final String[] tokens = new String[] { decodeString(prepareChars("")), decodeString(prepareChars("")) };

    public FormDataMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return tokens[0];
    }

    @Override
    public String getParametersString() {
        // String concatenation turns a missing form parameter into the text "null" here instead of
        // throwing.
        return tokens[1] + getForm();
    }

    public String getForm() {
        return requestContext.getParameter(FORM_PARAM);
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME_PARAM);
    }

    public Set<String> getParameterNames() {
        Set<String> result = new HashSet<String>();
        // The request's parameter names are copied into a new set, so removing the two control
        // parameters below leaves the request untouched. The caller receives only the field names
        // of the submitted form.
        result.addAll(Collections.list(requestContext.getRequest().getParameterNames()));
        result.remove(FORM_PARAM);
        result.remove(FILENAME_PARAM);
        return result;
    }

    public String[] getParameterValues(String name) {
        // Under the servlet API this returns null when the request has no parameter of that name.
        return requestContext.getRequest().getParameterValues(name);
    }

    /**
     * The handler registered for this message must implement FormDataMessage.Handler; any other
     * handler type makes this cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(FormDataMessage msg);

    }
    /**
     * A string shorter than two characters has its first character XORed once here before
     * decodeString processes the array.
     */
    private static char[] prepareChars(String strings) {
        char[] chars = strings.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= (char) 20;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by its index modulo 5, then
     * interns the resulting string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {

                case 0:
                    chars[i] ^= 36;
                    break;

                case 1:
                    chars[i] ^= 28;
                    break;

                case 2:
                    chars[i] ^= 70;
                    break;

                case 3:
                    chars[i] ^= 12;
                    break;

                default:
                    chars[i] ^= 20;
            }
        }
        return new String(chars).intern();
    }
}
