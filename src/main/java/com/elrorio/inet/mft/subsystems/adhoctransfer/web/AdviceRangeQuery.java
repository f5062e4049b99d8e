/*
 * Lookup message that adds selection values and an optional numeric limit to the inherited search
 * parameter. Handlers receive it through AdviceRangeQueryVisitor, and the validator applies its
 * download-request check. Labels are computed once at class load through encodeChars and
 * decodeChars.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.EventHandler;

public class AdviceRangeQuery extends AdviceQuery {
    /**
     * Index 0 is the limit parameter key, index 1 the summary format pattern, index 2 the
     * selection key, and index 3 the message name.
     */
    private static final String[] labels = new String[] {
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
        decodeChars(encodeChars("")),
    };

    public AdviceRangeQuery(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String[] getSelectionParameters() {
        return requestContext.getParameters(labels[2]);
    }

    /**
     * Returns null when the limit is missing or not a whole number. The empty default fails
     * Long.parseLong, and the catch turns that failure into null. For example, 25 gives 25 and 2.5
     * gives null.
     */
    public Long getLimitParameter() {
        try {
            return Long.parseLong(requestContext.getParameter(labels[0], ""));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getName() {
        return labels[3];
    }

    @Override
    public String getParametersString() {
        // The arguments go in this order: search term, joined selections, then the limit, which
        // may be null.
        return String.format(labels[1], getSearchParameter(), ArrayTools.toString(getSelectionParameters()), getLimitParameter());
    }

    /**
     * The handler is cast to AdviceRangeQueryVisitor, so any other handler type fails with a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((AdviceRangeQueryVisitor) eventHandler).visit(this);
    }

    @Override
    protected void dispatchToView(AdHocTransferValidator validator) {
        validator.validateDownloadRequest(this);
    }

    private static char[] encodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length < 2) {
            int index = 0;
            result[index] = (char) (result[index] ^ 41);
        }
        return result;
    }

    private static String decodeChars(char[] chars) {
        char[] keys = {27, 'd', 12, 'c', ')'};
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

}
