/*
 * Message that asks for the advice list. It carries no parameters, so its summary is empty.
 * Handlers receive it through AdviceListRequestVisitor, and the validator skips validation for it.
 * Its name label is computed once at class load through encodeChars and decodeChars.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class AdviceListRequest extends AbstractAdHocTransferMsg<AdviceListRequestVisitor> {
    private static final String label = decodeChars(encodeChars(""));

    public AdviceListRequest(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return label;
    }

    @Override
    public String getParametersString() {
        // The summary is empty rather than null, so callers can concatenate or log it without a
        // check.
        return "";
    }

    @Override
    protected void dispatchToHandler(AdviceListRequestVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected void dispatchToView(AdHocTransferValidator validator) {
        validator.skipValidation(this);
    }

    private static char[] encodeChars(String chars){
        char[] result = chars.toCharArray();
        if (result.length < 2) {
            int index = 0;
            result[index] = (char) (result[index] ^ 124);
        }
        return result;
    }

    private static String decodeChars(char[] chars) {
        char[] keys = new char[] {
                'c',
                '$',
                ';',
                'R',
                '|'
        };
        // Each char is XORed with keys[i % 5] and the result is interned, so equal labels share
        // one String instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

}
