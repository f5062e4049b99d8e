/*
 * Request handler that checks an AccountGroupRequest against an event context, answering with a
 * boolean or a RequestException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface RequestFilter extends Request.RequestHandler {

    boolean processRequest(AccountGroupRequest accountGroupRequest, EventContext context) throws Request.RequestException;
}
