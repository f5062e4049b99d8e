/*
 * Filter callback over a GroupRequest; unlike the other handlers here, it returns a boolean and
 * may throw RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface FilterRequestHandler
    extends Request.RequestHandler
{
    public boolean handleFilterRequest(GroupRequest groupRequest,
                                       EventContext eventContext)
        throws Request.RequestException;
}
