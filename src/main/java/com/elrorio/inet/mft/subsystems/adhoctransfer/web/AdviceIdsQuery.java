/*
 * Request message that picks advices by id on top of the inherited search parameter. It reads
 * repeated id parameters and reports its name and a formatted parameter summary. Handlers receive
 * it through AdviceIdsQueryVisitor, and the validator applies its delete-request check. Its labels
 * are built once at class load by passing each literal through encodeChars and then decodeChars.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.event.EventHandler;

public class AdviceIdsQuery extends AdviceQuery {
    /**
     * Index 0 is the summary format pattern, index 1 the message name, and index 2 the request key
     * for the ids.
     */
    private static final String[] labels = new String[] {
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
    };

    public AdviceIdsQuery(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String[] getIdParameters() {
        return requestContext.getParameters(labels[2]);
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        // The pattern gets the search parameter first and the ids, joined by ArrayTools, second.
        return String.format(labels[0], getSearchParameter(), ArrayTools.toString(getIdParameters()));
    }

    /**
     * The handler is cast to AdviceIdsQueryVisitor, so a handler of any other type fails with a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((AdviceIdsQueryVisitor) eventHandler).visit(this);
    }

    @Override
    protected void dispatchToView(AdHocTransferValidator validator) {
        validator.validateDeleteRequest(this);
    }

    private static char[] encodeChars(String chars){
        char[] result = chars.toCharArray();
        if (result.length < 2) {
            result[0] = (char) (result[0] ^ 121);
        }
        return result;
    }

    private static String decodeChars(char[] chars) {
        char[] keys = new char[] {
                'F',
                ']',
                '\n',
                's',
                'y'
        };
        // Each char is XORed with keys[i % 5], so the key repeats every five chars; for example,
        // index 7 uses keys[2].
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

}
