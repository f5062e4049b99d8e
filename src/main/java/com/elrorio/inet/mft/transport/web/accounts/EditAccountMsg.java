/*
 * Represents the edit-account form as an account message: validation goes to an AccountValidator
 * and dispatch goes to an EditAccountMsg.Handler. Its event name is computed once when the class
 * loads.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.accounts.validator.AccountValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class EditAccountMsg extends AccountMsg<AccountValidator> {

    /**
     * Declares throws Exception, although only the superclass constructor runs.
     */
    public EditAccountMsg(RequestContext requestContext, ResponseContext result) throws Exception {
        super(requestContext, result);
    }

    @Override
    public String getName() {
        return encodedString;
    }

    /**
     * Passes itself, so the validator reads the form fields through the AccountMsg getters.
     */
    @Override
    protected void validate(AccountValidator validator, ResponseResult result) {
        validator.validate(this, result);
    }

    /**
     * The handler must implement EditAccountMsg.Handler, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] toXorChars(final String encodedString) {
        final char[] chars = encodedString.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 13;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys cycling by position and interns the result.
     */
    private static String decodeToString(char[] xorChars) {
        final int encodedLength = xorChars.length;
        for (int step = 0; step < encodedLength; step++) {
            xorChars[step] ^= step % 5 == 0 ? 81 :
                    step % 5 == 1 ? 42 :
                            step % 5 == 2 ? 109 :
                                    step % 5 == 3 ? 114 :
                                            13;
        }
        return new String(xorChars).intern();
    }

    /**
     * Computed once at class initialization and returned by getName for every instance.
     */
    private static final String encodedString = decodeToString(toXorChars(""));

    /**
     * Implemented by handlers that process edit-account messages when accept dispatches to them.
     */
    public interface Handler extends EventHandler {
        void handle(EditAccountMsg hit);
    }

}
