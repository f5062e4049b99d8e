/*
 * Storage contract for saved log searches, each one addressed by a session ID and a search name.
 * It lists, loads, saves and deletes searches, builds a result file up to a maximum size, and
 * opens record iterators or audit sessions that results are written to.
 */
package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogSearch;
import com.elrorio.inet.mft.RecordIterator;

import java.util.List;

public interface LogSearchRepository
{
    List<LogSearch> listSearches(String sessionID);

    LogSearch getSearch(String sessionID, String name) throws AccessDeniedException, AuditException;

    void saveSearch(String sessionID, LogSearch search) throws AuditException;

    void deleteSearch(String sessionID, String name) throws AuditException;

    String createResultFile(String sessionID, LogSearch search, int maxSize) throws AuditException;

    RecordIterator openRecords(String sessionID, LogSearch search) throws AuditException;

    AuditSession openSession(String sessionID, String name) throws AuditException;
}
