/*
 * Carries no data. accept hands the request to PassThroughRequestHandler and returns false, and
 * onNotHandled is empty, so an unhandled pass-through request raises nothing.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class PassThroughRequest
    implements Request<PassThroughRequestHandler>
{
    public boolean accept(PassThroughRequestHandler requestHandler,
                          EventContext eventContext)
        throws RequestException
    {
        requestHandler.handlePassThroughRequest(this, eventContext);
        return false;
    }

    public void onNotHandled()
        throws RequestException
    {
    }
}
