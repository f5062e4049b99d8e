/*
 * Search message that reads a name, a filter and a secret value from request parameters. Its
 * summary shows only the name. Handlers receive it through TransferObjectSearchVisitor, and the
 * validator checks its request fields. Labels are computed once at class load through encodeChars
 * and decodeChars.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class TransferObjectSearch extends AbstractAdHocTransferMsg<TransferObjectSearchVisitor> {
    /**
     * Index 0 is the secret parameter key, index 1 the filter key, index 2 the message name, index
     * 3 the summary prefix, and index 4 the name key.
     */
    private static final String[] labels = new String[] {
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
    };

    public TransferObjectSearch(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getNameParameter() {
        return requestContext.getParameter(labels[4]);
    }

    public String getFilterParameter() {
        return requestContext.getParameter(labels[1]);
    }

    /**
     * A missing parameter falls back to an empty string, so this returns a zero-length array
     * rather than null.
     */
    public char[] getSecretChars() {
        return requestContext.getParameter(labels[0], "").toCharArray();
    }

    @Override
    public String getName() {
        return labels[2];
    }

    @Override
    public String getParametersString() {
        // The secret and the filter are left out of the summary, which holds only the prefix and
        // the name.
        return labels[3] + getNameParameter();
    }

    @Override
    protected void dispatchToHandler(TransferObjectSearchVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected void dispatchToView(AdHocTransferValidator validator) {
        validator.validateRequestFields(this);
    }

    private static char[] encodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length < 2) {
            int index = 0;
            result[index] = (char) (result[index] ^ 71);
        }
        return result;
    }

    private static String decodeChars(char[] chars) {
        char[] keys = new char[] { 'b', '>', 'T', '\\', 'G' };
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

}
