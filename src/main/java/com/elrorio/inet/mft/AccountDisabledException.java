package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

/**
 * Refuses a login whose password doesn't meet the domain's password rules (when such logins are denied).
 */
public class AccountDisabledException extends Request.RequestException {

    /**
     * The minimum length is boxed and may be null. The flags say which kinds of character are
     * required.
     */
    public AccountDisabledException(Request request, Integer minimumLength, boolean upperCaseRequired,
                                    boolean lowerCaseRequired, boolean digitRequired, boolean specialCharacterRequired) {
        super(request);
    }
}
