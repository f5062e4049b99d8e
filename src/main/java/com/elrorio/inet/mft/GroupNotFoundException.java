package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

/**
 * Refuses a login whose password is expired.
 */
public class GroupNotFoundException extends Request.RequestException {

    /**
     * Carries only the failed request, with no message.
     */
    public GroupNotFoundException(Request request) {
        super(request);
    }
}
