/*
 * Holds an account form request as a web message. Every field getter calls getValueObject, which
 * builds a new AccountVO from the current request parameters, so nothing is cached between calls.
 * Subclasses provide the event name and validate. isValid lets the validator write into this
 * message's ResponseResult and then reads success from that same result. getDomain reaches the
 * Domain by walking two levels up the context chain.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.util.event.AbstractEvent;

public abstract class AccountMsg<V extends Validator> extends WebMsg {

    protected AccountMsg(RequestContext requestContext, ResponseContext result) {
        super(requestContext, result);
    }

    /**
     * Builds the parameter string from a fixed prefix followed by the text form of a freshly built
     * AccountVO.
     */
    @Override
    public String getParametersString() {
        return encodedStrings[8] + getValueObject();
    }

    /**
     * The message's context encloses a context that in turn encloses the Domain. If the chain has
     * another shape, the cast throws ClassCastException.
     */
    public Domain getDomain() {
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    /**
     * A missing password becomes an empty string, the contact fields default to null, and login
     * and username use the one-argument parameter lookup.
     */
    public AccountVO getValueObject() {
        int eventCounter = AccountMessageHandler.eventCounter;
        AccountVO vo = new AccountVO();
        vo.setLogin(requestContext.getParameter(encodedStrings[0]));
        vo.setUsername(requestContext.getParameter(encodedStrings[1]));
        vo.setPassword(requestContext.getParameter(encodedStrings[5], ""));
        vo.setEmailAddress(requestContext.getParameter(encodedStrings[3], null));
        vo.setCompanyName(requestContext.getParameter(encodedStrings[6], null));
        vo.setPhoneCode(requestContext.getParameter(encodedStrings[4], null));
        vo.setPhoneNumber(requestContext.getParameter(encodedStrings[7], null));
        vo.setPhoneExtension(requestContext.getParameter(encodedStrings[2], null));
        if (eventCounter != 0) {
            AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        return vo;
    }

    public String getLogin() {
        return getValueObject().getLogin();
    }

    public String getUsername() {
        return getValueObject().getUsername();
    }

    public String getEmail() {
        return getValueObject().getEmailAddress();
    }

    /**
     * Each call builds a new AccountVO, so every call returns a password array obtained through a
     * fresh value object.
     */
    public char[] getPassword() {
        return getValueObject().getPassword();
    }

    public String getCompanyName() {
        return getValueObject().getCompanyName();
    }

    /**
     * The country code is the value stored as the phone code in AccountVO.
     */
    public String getCountryCode() {
        return getValueObject().getPhoneCode();
    }

    public String getPhoneNumber() {
        return getValueObject().getPhoneNumber();
    }

    public String getPhoneExtension() {
        return getValueObject().getPhoneExtension();
    }

    /**
     * The validator records its outcome in the result returned by getResult, and isSuccess is then
     * read from that same object.
     */
    public boolean isValid(V validator) {
        ResponseResult result = getResult();
        validate(validator, result);
        return result.isSuccess();
    }

    protected abstract void validate(V validator, ResponseResult result);

    /**
     * Holds the nine request parameter names and the prefix used by getParametersString; the
     * static initializer sets them all.
     */
    private static final String[] encodedStrings;

    private static char[] toXorChars(final String encodedString) {
        final char[] chars = encodedString.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 50;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys that cycle by position, then interns the result.
     */
    private static String decodeToString(char[] xorChars) {
        final int encodedLength = xorChars.length;
        for (int step = 0; step < encodedLength; step++) {
            xorChars[step] ^= step % 5 == 0 ? 73 :
                    step % 5 == 1 ? 114 :
                            step % 5 == 2 ? 18 :
                                    step % 5 == 3 ? 77 :
                                            50;
        }
        return new String(xorChars).intern();
    }

    static {
        encodedStrings = new String[9];

        encodedStrings[0] = decodeToString(toXorChars(""));

        encodedStrings[1] = decodeToString(toXorChars(""));

        encodedStrings[2] = decodeToString(toXorChars(""));

        encodedStrings[3] = decodeToString(toXorChars(""));

        encodedStrings[4] = decodeToString(toXorChars(""));

        encodedStrings[5] = decodeToString(toXorChars(""));

        encodedStrings[6] = decodeToString(toXorChars(""));

        encodedStrings[7] = decodeToString(toXorChars(""));

        encodedStrings[8] = decodeToString(toXorChars(""));
    }
}
