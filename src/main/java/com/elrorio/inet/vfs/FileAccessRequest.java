/*
 * Request carrying an account and the virtual file it wants to access, dispatched to a
 * FileAccessRequestHandler by the event framework. Both values are required and fixed at
 * construction.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class FileAccessRequest implements Request<FileAccessRequestHandler> {

    private final Account account;
    private final VirtualFile file;

    public FileAccessRequest(Account account, VirtualFile file) {
        int count = FileOperationRequest.counter;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        if (AbstractEvent.flag) {
            count++;
            FileOperationRequest.counter = count;
        }
    }

    /**
     * Passes itself and the context straight to the handler and then returns false, whereas
     * ScopedFileRequest returns true here. Exceptions from the handler propagate.
     */
    public boolean accept(FileAccessRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return false;
    }

    /**
     * No action is taken when no handler takes the request.
     */
    public void onNotHandled() throws Request.RequestException {
    }

    public Account getAccount() {
        return account;
    }

    public VirtualFile getFile() {
        return file;
    }
}
