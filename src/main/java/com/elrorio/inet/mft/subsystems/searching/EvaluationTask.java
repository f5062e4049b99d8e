/*
 * Runs the procedure's evaluate on one account as a Runnable, so the work can be handed to a
 * thread or executor.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.Account;

class EvaluationTask implements Runnable {
    final SearchingService searchingService;
    final AccountSearchProcedure indexer;
    final Account account;

    EvaluationTask(SearchingService searchingService, AccountSearchProcedure indexer, Account account) {
        this.searchingService = searchingService;
        this.indexer = indexer;
        this.account = account;
    }

    public void run() {
        // Exceptions from evaluate are not caught here; they escape to whatever runs this task.
        indexer.evaluate(account);
    }
}
