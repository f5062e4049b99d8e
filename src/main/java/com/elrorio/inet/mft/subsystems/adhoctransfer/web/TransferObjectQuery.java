/*
 * Message that selects transfer objects by id with an optional numeric offset. Its summary formats
 * both values. Handlers receive it through TransferObjectQueryVisitor, and the validator applies
 * its send-context check. Labels are computed once at class load through encodeChars and
 * decodeChars.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.ArrayTools;

public class TransferObjectQuery extends AbstractAdHocTransferMsg<TransferObjectQueryVisitor> {
    /**
     * Index 0 is the message name, index 1 the offset parameter key, and index 2 the summary
     * format pattern.
     */
    private static final String[] labels = new String[] {
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
    };

    public TransferObjectQuery(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String[] getIdParameters() {
        return requestContext.getParameters("");
    }

    /**
     * Returns null when the offset is missing or not numeric, because the empty default fails
     * Long.parseLong and the catch maps that to null. No range is checked, so -3 parses as -3.
     */
    public Long getOffsetParameter() {
        try {
            return Long.parseLong(requestContext.getParameter(labels[1], ""));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // The joined ids come first in the format arguments and the offset, which may be null,
        // second.
        return String.format(labels[2], ArrayTools.toString(getIdParameters()), getOffsetParameter());
    }

    @Override
    protected void dispatchToHandler(TransferObjectQueryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected void dispatchToView(AdHocTransferValidator validator) {
        validator.validateSendContext(this);
    }

    private static char[] encodeChars(String chars) {
        char[] result = chars.toCharArray();
        if (result.length < 2) {
            int index = 0;
            result[index] = (char) (result[index] ^ 123);
        }
        return result;
    }

    private static String decodeChars(char[] chars) {
        char[] keys = new char[] { 'Y', 'W', '.', 'v', '{' };
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }

        return new String(chars).intern();
    }

}
