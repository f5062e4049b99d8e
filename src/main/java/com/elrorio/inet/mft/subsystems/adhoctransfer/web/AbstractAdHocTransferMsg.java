/*
 * Base for ad hoc transfer web messages, built on double dispatch. The event framework calls
 * accept with a handler, which is cast to the message's visitor type H and passed to
 * dispatchToHandler. dispatchToView lets each subclass choose which validation method to run.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

// Referenced classes of package com.elrorio.inet.mft.subsystems.adhoctransfer.web:
//            AdHocTransferValidator

abstract class AbstractAdHocTransferMsg<H extends Visitor> extends WebMsg {

    protected abstract void dispatchToView(AdHocTransferValidator validator);

    protected AbstractAdHocTransferMsg(final RequestContext requestContext, final ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    protected void accept(final EventHandler handler) {
        // The cast is unchecked, so a handler of the wrong visitor type is only detected when the
        // subclass uses it.
        dispatchToHandler((H) handler);
    }

    protected abstract void dispatchToHandler(final H handler);

}
