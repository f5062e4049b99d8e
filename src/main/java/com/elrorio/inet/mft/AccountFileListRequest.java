/*
 * Passes a domain name, account and root folder to an AccountFileListRequestHandler, which can
 * fill in the matching entries through setFiles. All three inputs must be non-null. The files list
 * starts as null and stays null until setFiles is called.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.List;

/**
 * Asks the search index for the entries that it holds under a folder of an account in a domain.
 */
public class AccountFileListRequest implements Request<AccountFileListRequestHandler> {

    private final String name;
    private final Account account;
    private final VirtualFile root;
    private List<String> files;

    public AccountFileListRequest(String domainName, Account account, VirtualFile root) {
        Assert.notNull(domainName);
        this.name = domainName;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(root);
        this.root = root;
    }

    /** @return the domain's name */
    public String getName() {
        return name;
    }

    public Account getAccount() {
        return account;
    }

    public VirtualFile getRoot() {
        return root;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public boolean accept(AccountFileListRequestHandler handler, EventContext context) throws RequestException {
        handler.handle(this, context);
        // Reports the request as handled whenever the handler returns without throwing, whether or
        // not it set any files.
        return true;
    }

    public void onNotHandled() throws RequestException {
        // With no handler, the caller gets RequestNotHandledException instead of a silent null
        // list.
        throw new RequestNotHandledException(this);
    }
}
