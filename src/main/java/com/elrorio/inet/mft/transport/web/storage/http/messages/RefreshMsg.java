package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

/** Asks for the current folder's listing again; the list handler serves it as a ListMsg. */
public class RefreshMsg extends ListMsg {
    /**
     * Carries no state of its own, so everything ListMsg handles applies unchanged.
     */
    public RefreshMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }
}
