/*
 * Checks the add, edit and delete IP-mask messages on top of the base user Validator's permission
 * check. Each public validate overload first runs the operation check, and add and edit then also
 * check the mask syntax. Problems are written into the shared ResponseResult instead of being
 * thrown. Edit also requires the mask id to match one of the managed user's masks, and delete
 * requires the request to be an internal server-side forward.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.util.WebTools;

class IpAccessValidator<T extends BaseUserMsg> extends Validator<T> {

    /**
     * Index 0 is passed to the servlet-level check on the mask text; index 1 is the refusal text
     * set when an edit or delete is rejected.
     */
    private static final String[]
      encodedStrings = {
                         unscrambleToString(toScrambledChars("")),
                         unscrambleToString(toScrambledChars(""))
                       };

    public IpAccessValidator(ViewHelper helper) {
        super(helper);
    }

    public void validate(AddIpAccessMsg msg, ResponseResult result) {
        assertOperationAllowed(msg, result);
        assertValidMask(msg.getMask(), result);
    }

    public void validate(EditIpAccessMsg msg, ResponseResult result) {
        // Resolves to the private EditIpAccessMsg overload below, so the mask-existence check runs
        // as well as the base permission check.
        assertOperationAllowed(msg, result);
        assertValidMask(msg.getMask(), result);
    }

    public void validate(DeleteIpAccessMsg msg, ResponseResult result) {
        // Delete skips the syntax check because it carries no new mask, but goes through the
        // private overload with the forward check.
        assertOperationAllowed(msg, result);
    }

    private void assertValidMask(String mask, ResponseResult result) {
        // Fully qualified because this class's own superclass is also named Validator; the result
        // object is passed on for the utility to report into.
        com.elrorio.inet.mft.transport.web.servlet.Validator.Util.assertIsValid(mask, result, encodedStrings[0]);
    }

    /**
     * The base permission check runs first. A failed mask lookup then sets the refusal text, so
     * both problems can reach the same result object.
     */
    private void assertOperationAllowed(EditIpAccessMsg msg, ResponseResult result) {
        super.assertOperationAllowed(msg, result);

        if (helper.findIpAccessMask(helper.getManagedUser(), msg.getMaskId()) == null) {
            result.setText(encodedStrings[1], false);
        }
    }

    private void assertOperationAllowed(DeleteIpAccessMsg msg, ResponseResult result) {
        super.assertOperationAllowed(msg, result);

        // Delete is accepted only when the request arrived as a server-side forward; a direct
        // request gets the refusal text even when the base check passed.
        boolean isForwardRequest = WebTools.isForwardRequest(msg.getRequest());
        if (!isForwardRequest) {
            result.setText(encodedStrings[1], false);
        }
    }

    private static char[] toScrambledChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 14);
        }
        return chars;
    }

    /**
     * XORs each char with the key for its index modulo 5 (57, 65, 30, 99, 14), then interns the
     * result.
     */
    private static String unscrambleToString(final char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 14;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        String unscrambled = new String(chars);

        return unscrambled.intern();
    }

}
