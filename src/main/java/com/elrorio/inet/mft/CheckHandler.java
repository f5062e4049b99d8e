/*
 * Handler contract that takes an AccountCredentialsRequest with its event context and answers with
 * a boolean.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface CheckHandler extends Request.RequestHandler {
    boolean handle(AccountCredentialsRequest request, EventContext context) throws Request.RequestException;
}
