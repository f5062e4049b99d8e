/*
 * Carries a request to change one IP access mask of a user: the id of the mask to replace, the new
 * mask text, a reason and an allowed flag. Each getter reads the live request on every call rather
 * than caching. The parameter keys, the message name and the summary format come from a static
 * table filled at class load. IpAccessValidator checks the message and a nested Handler processes
 * it.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class EditIpAccessMsg extends BaseUserMsg<IpAccessValidator<EditIpAccessMsg>> {

    /**
     * Index roles: 0 summary format, 1 message name, 2 reason key, 3 mask-id key, 4 mask key, 5
     * allowed-flag key, 6 the parameter value that means allowed.
     */
    private static final String[]
      encodedStrings = { decodeString(xorChars("")),
                         decodeString(xorChars("")),
                         decodeString(xorChars("")),
                         decodeString(xorChars("")),
                         decodeString(xorChars("")),
                         decodeString(xorChars("")),
                         decodeString(xorChars(""))
                       };

    public EditIpAccessMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return encodedStrings[1];
    }

    @Override
    public String getParametersString() {
        // The arguments must match the placeholders in the format in this order: mask, then
        // allowed flag, then reason.
        return String.format(encodedStrings[0], getMask(), isAllowed(), getReason());
    }

    public String getMaskId() {
        // This id selects the existing mask to change; the validator rejects the edit when no mask
        // of the managed user matches it.
        return requestContext.getParameter(encodedStrings[3], "");
    }

    public String getMask() {
        return requestContext.getParameter(encodedStrings[4], "");
    }

    public String getReason() {
        return requestContext.getParameter(encodedStrings[2], "");
    }

    public boolean isAllowed() {
        // Only an exact, case-sensitive match counts as allowed; a missing parameter gives null,
        // which equals rejects as false without throwing because it is called on the table entry.
        return encodedStrings[6].equals(requestContext.getParameter(encodedStrings[5], null));
    }

    @Override
    protected void validate(IpAccessValidator<EditIpAccessMsg> validator, ResponseResult result) {
        // Overload resolution picks the validator's EditIpAccessMsg variant, which checks both
        // that the mask exists and that the new mask text is valid.
        validator.validate(this, result);
    }

    /**
     * The handler passed in must implement EditIpAccessMsg.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Package-private, so only types in this package can implement it and receive edit-mask
     * messages.
     */
    interface Handler extends EventHandler {

        void handle(EditIpAccessMsg msg);

    }

    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 23);
        }
        return chars;
    }

    /**
     * Same scheme as the other message classes with different keys: each char is XORed with the
     * key for its index modulo 5, and the result is interned.
     */
    private static String decodeString(final char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 23;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String decoded = new String(chars);

        return decoded.intern();
    }

}
