/*
 * Packages one group with an indexing procedure as a Runnable so the evaluation can run on another
 * thread; run only calls evaluate on the stored group.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.vfs.Group;

class GroupEvaluationTask implements Runnable {

    final GroupIndexingProcedure indexer;
    final Group group;
    final SearchingService searchingService;

    GroupEvaluationTask(SearchingService searchingService, GroupIndexingProcedure indexer, Group group) {
        this.searchingService = searchingService;
        this.indexer = indexer;
        this.group = group;
    }

    public void run() {
        indexer.evaluate(group);

    }

}
