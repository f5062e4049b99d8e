/*
 * Abstract base that forwards both contexts to WebMsg and gives its subclasses an empty parameter
 * string.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

public abstract class WebDavMsg extends WebMsg {
    /**
     * A single static value shared by all subclasses; it starts at zero.
     */
    public static int count = 0;

    public WebDavMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        return "";
    }
}
