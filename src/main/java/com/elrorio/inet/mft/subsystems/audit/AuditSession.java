package com.elrorio.inet.mft.subsystems.audit;

import com.elrorio.inet.mft.LogRecord;

import java.io.IOException;

/**
 * Receives the records that a log search finds.
 */
public interface AuditSession {

    void writeRecord(LogRecord record) throws IOException;

    /**
     * Declares no exception, so implementations must deal with their own flush and close failures.
     */
    void close();
}
