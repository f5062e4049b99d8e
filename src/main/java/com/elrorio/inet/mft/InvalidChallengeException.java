package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

/**
 * Refuses a password reset whose challenge is unknown or used already.
 */
public class InvalidChallengeException extends Request.RequestException {

    public InvalidChallengeException(Request request) {
        super(request);
    }
}
