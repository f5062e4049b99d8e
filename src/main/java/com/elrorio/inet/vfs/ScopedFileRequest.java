/*
 * Request that pairs a target virtual file with a FileOperationRule scope, both required, and
 * hands itself to a ScopedFileRequestHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.inet.mft.FileOperationRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ScopedFileRequest implements Request<ScopedFileRequestHandler> {

    private final VirtualFile target;
    private final FileOperationRule.Scope scope;

    public ScopedFileRequest(VirtualFile target, FileOperationRule.Scope scope) {
        Assert.notNull(target);
        this.target = target;
        Assert.notNull(scope);
        this.scope = scope;
    }

    public VirtualFile getTarget() {
        return target;
    }

    public FileOperationRule.Scope getScope() {
        return scope;
    }

    /**
     * Unlike FileAccessRequest and FileOperationRequest, this returns true after the handler runs;
     * a handler exception skips the return and propagates.
     */
    public boolean accept(ScopedFileRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return true;
    }

    /**
     * Left empty, so an unhandled scoped request passes silently.
     */
    public void onNotHandled() throws Request.RequestException {

    }
}
