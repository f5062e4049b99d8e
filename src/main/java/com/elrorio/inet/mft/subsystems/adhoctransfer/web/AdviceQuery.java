/*
 * Base lookup message that holds the search parameter. Its summary puts a fixed label in front of
 * that parameter. Handlers receive it through AdviceQueryVisitor, and the validator applies its
 * advice-lookup check. AdviceIdsQuery and AdviceRangeQuery extend it with their own parameters.
 * The public static abortLoops flag is read by TransferObjectIdsPredicate and
 * TransferProgressListener, so one value is shared by every instance.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class AdviceQuery extends AbstractAdHocTransferMsg<AdviceQueryVisitor> {
    // Shared control-flow flag checked by other classes in this package.
    public static boolean abortLoops;
    /**
     * Index 0 is the summary prefix and index 1 the message name; both are computed once at class
     * load.
     */
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public AdviceQuery(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    public String getSearchParameter() {
        return requestContext.getParameter("");
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // If getParameter returns null, string concatenation writes the text null into the
        // summary.
        return strings[0] + getSearchParameter();
    }

    @Override
    protected void dispatchToHandler(AdviceQueryVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected void dispatchToView(AdHocTransferValidator validator) {
        validator.validateAdviceLookup(this);
    }

    private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if (result.length < 2) {
            result[0] = (char) (result[0] ^ 68);
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        char[] key = new char[]{ 40, 15, 14, 44, 68 };
        // Each char is XORed with key[i % 5], so index 5 reuses key[0].
        for (int i = 0, chars_length = chars.length; i < chars_length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }

}
