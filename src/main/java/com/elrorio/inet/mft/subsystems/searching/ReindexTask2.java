/*
 * Walks every domain the event context lists, indexing each of its accounts and then each of its
 * groups. It uses procedures built per domain that share one resource resolver.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.AccountsEvent;
import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.DomainListRequest;
import com.elrorio.inet.mft.GroupsEvent;
import com.elrorio.inet.mft.subsystems.AccountResourceResolver;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;

import java.util.logging.Level;

/**
 * Rebuilds the indexes of every account and group of every domain.
 */
class ReindexTask2 implements Runnable {
    final SearchingService searchingService;

    ReindexTask2(SearchingService searchingService) {
        this.searchingService = searchingService;
    }

    public void run() {
        try {
            // The domain list is requested anew on every run, so domains added since the last pass
            // are included.
            for (Domain domain : searchingService.getEventContext().post(new DomainListRequest()).getDomains()) {
                AccountResourceResolver resolver = new AccountResourceResolver(domain);
                // The procedures are built per domain because they carry that domain's name and
                // resolver.
                AccountSearchProcedure accounts = new AccountSearchProcedure(searchingService, domain.getName(), resolver);
                for (Account account : new AccountsEvent(domain).fire().getAccounts()) {
                    accounts.evaluate(account);
                }
                GroupIndexingProcedure groups = new GroupIndexingProcedure(searchingService, domain.getName(), resolver);
                for (Group group : new GroupsEvent(domain).dispatch().getGroups()) {
                    groups.evaluate(group);
                }
            }
        } catch (Throwable t) {
            // The cause is logged as a warning under this class's simple name.
            searchingService.logger.log(Level.WARNING, getClass().getSimpleName(), t);
        }
    }
}
