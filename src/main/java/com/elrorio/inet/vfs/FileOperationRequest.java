/*
 * Request that pairs an account with a virtual file for an operation and hands both to a
 * FileOperationRequestHandler; both are required. It has the same shape as FileAccessRequest but
 * goes through its own handler type.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class FileOperationRequest implements Request<FileOperationRequestHandler> {

    private final Account account;
    private final VirtualFile file;
    public static int counter;

    public FileOperationRequest(Account account, VirtualFile file) {
        int count = counter;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        if (count != 0) {
            AbstractEvent.flag = !AbstractEvent.flag;
        }
    }

    /**
     * Dispatches directly to the handler and returns false; handler exceptions pass to the caller
     * unchanged.
     */
    public boolean accept(FileOperationRequestHandler handler, EventContext context) throws Request.RequestException {
        handler.handle(this, context);
        return false;
    }

    /**
     * Nothing happens if no handler processed the request.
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
