/*
 * Indexes one file of an account by running an IndexTask on the calling thread. The location is
 * made of the context's name and the account's login.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.EventContext;

/**
 * Indexes one file in the index of its account.
 */
class SearchTask implements Runnable {
    final SearchingService searchingService;
    final EventContext context;
    final Account account;
    final VirtualFile file;
    final AccountResourceResolver resolver;

    SearchTask(SearchingService searchingService, EventContext context, Account account, VirtualFile file,
               AccountResourceResolver resolver) {
        this.searchingService = searchingService;
        this.context = context;
        this.account = account;
        this.file = file;
        this.resolver = resolver;
    }

    public void run() {
        // The location is built fresh on each run; for example, context "d" and login "u" address
        // "d/u".
        new IndexTask(searchingService, new FilePathQuery(context.getName(), account.getLogin()), file).run();
    }
}
