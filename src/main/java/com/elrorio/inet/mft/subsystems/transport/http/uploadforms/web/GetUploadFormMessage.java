/*
 * Wraps a web request that asks for an upload form page. It names the form and can list several
 * files to be described. The two parameter names are public so other code can build matching
 * requests. getFilenames never returns null. accept dispatches to a GetUploadFormMessage.Handler.
 */
package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GetUploadFormMessage extends WebMsg {

    public static final String FORM_PARAM = decodeString(prepareChars(""));
    public static final String FILENAME_PARAM = decodeString(prepareChars(""));
    private static final String[] tokens = new String[] { decodeString(prepareChars("")), decodeString(prepareChars("")) };

    public GetUploadFormMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return tokens[1];
    }

    @Override
    public String getParametersString() {
        // A missing form parameter appears as the text "null" after this concatenation.
        return tokens[0] + getForm();
    }

    public String getForm() {
        return requestContext.getParameter(FORM_PARAM);
    }

    public List<String> getFilenames() {
        // This reads every value of the repeated filename parameter. With no such parameter the
        // method returns an empty list. Otherwise it returns a fixed-size list backed by the
        // array, so callers must copy it before removing entries.
        String[] filenames = requestContext.getParameters(FILENAME_PARAM);
        return filenames != null ? Arrays.asList(filenames) : Collections.<String>emptyList();
    }

    /**
     * The registered handler must implement GetUploadFormMessage.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetUploadFormMessage msg);

    }

    /**
     * Inputs shorter than two characters get their first character XORed once before decodeString
     * runs.
     */
    private static char[] prepareChars(String strings) {
        char[] chars = strings.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= (char) 127;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key picked by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {

                case 0:
                    chars[i] ^= 63;
                    break;

                case 1:
                    chars[i] ^= 124;
                    break;

                case 2:
                    chars[i] ^= 67;
                    break;

                case 3:
                    chars[i] ^= 74;
                    break;

                default:
                    chars[i] ^= 127;
            }
        }
        return new String(chars).intern();
    }
}
