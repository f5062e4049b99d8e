/*
 * Message that names transfer objects by id. It reads repeated id parameters and reports a name
 * plus a summary made of a fixed prefix and the joined ids. Handlers receive it through
 * TransferObjectIdsQueryVisitor, and the validator applies its advice-access check. Labels are
 * computed once at class load.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.ArrayTools;

public class TransferObjectIdsQuery extends AbstractAdHocTransferMsg<TransferObjectIdsQueryVisitor> {
    /**
     * Index 0 is the message name and index 1 the summary prefix.
     */
    private static final String[] labels = new String[] {
            decodeChars(encodeChars("")),
            decodeChars(encodeChars("")),
    };

    public TransferObjectIdsQuery(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String[] getIdParameters() {
        return requestContext.getParameters("");
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        // ArrayTools joins the id values into one string, which follows the fixed prefix.
        return labels[1] + ArrayTools.toString(getIdParameters());
    }

    @Override
    protected void dispatchToHandler(TransferObjectIdsQueryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected void dispatchToView(AdHocTransferValidator validator) {
        validator.validateAdviceAccess(this);
    }

    private static char[] encodeChars(String chars){
        char[] result = chars.toCharArray();
        if (result.length < 2) {
            int index = 0;
            result[index] = (char) (result[index] ^ 65);
        }
        return result;
    }

    private static String decodeChars(char[] chars) {
        // Each char is XORed with keys[i % 5], so the key cycles every five chars.
        char[] keys = new char[] {'G', '8', 'p', '"', 'A'};
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars).intern();
    }

}
