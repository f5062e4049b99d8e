/*
 * Base for the ad hoc transfer web handlers. It holds the required AdHocTransferService and builds
 * a ViewHelper for a request message from two parts: the message's request context and the account
 * of the file session registered for its connection.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ContextRegistry;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.mft.transport.web.accounts.AccountMessageHandler;
import com.elrorio.inet.vfs.FileSession;
import com.elrorio.util.Assert;

abstract class AbstractAdHocHandler
extends AccountMessageHandler {

    /**
     * Required service shared by subclasses; the constructor rejects null through Assert.notNull.
     */
    protected final AdHocTransferService service;

    protected AbstractAdHocHandler(AdHocTransferService service) {
        Assert.notNull(service);
        this.service = service;
    }

    protected ViewHelper createViewHelper(AbstractAdHocTransferMsg adHocGen) {
        // Precondition: the connection's OPERATION_CONTEXT entry must be a non-null FileSession,
        // or the cast or the account access fails.
        FileSession operationContext = (FileSession)ContextRegistry.OPERATION_CONTEXT.get(adHocGen.getConnectionContext());
        return new ViewHelper(adHocGen.getRequestContext(), operationContext.account);
    }
}
