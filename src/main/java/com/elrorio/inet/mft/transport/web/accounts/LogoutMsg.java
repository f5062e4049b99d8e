/*
 * Represents a logout request as an account message. It returns an empty parameter string and
 * sends itself to a LogoutMsg.Handler, which LogoutHandler implements.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.accounts.validator.AccountValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class LogoutMsg extends AccountMsg<AccountValidator> {

    public LogoutMsg(RequestContext requestContext, ResponseContext result) {
        super(requestContext, result);
    }

    @Override
    public String getName() {
        return encodedString;
    }

    @Override
    public String getParametersString() {
        // Overrides the inherited version, so no AccountVO is built from request parameters for
        // this message's parameter string.
        return "";
    }

    @Override
    protected void validate(AccountValidator validator, ResponseResult result) {
        // Validation still uses AccountValidator, with this message as input.
        validator.validate(this, result);
    }

    /**
     * Throws ClassCastException unless the handler implements LogoutMsg.Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    private static char[] toXorChars(final String encodedString) {
        final char[] chars = encodedString.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 17;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by position modulo 5, then interns the
     * result.
     */
    private static String decodeToString(char[] xorChars) {
        final int encodedLength = xorChars.length;
        for (int step = 0; step < encodedLength; step++) {
            xorChars[step] ^= step % 5 == 0 ? 79 :
                    step % 5 == 1 ? 74 :
                            step % 5 == 2 ? 57 :
                                    step % 5 == 3 ? 99 :
                                            17;
        }
        return new String(xorChars).intern();
    }

    /**
     * Event name shared by all instances and returned by getName.
     */
    private static final String encodedString;

    static {
        encodedString = decodeToString(toXorChars(""));
    }

    /**
     * Implemented by LogoutHandler, which LogoutHandler binds for LogoutMsg on the connection
     * context.
     */
    public interface Handler extends EventHandler {
        void handle(LogoutMsg hit);
    }

}
