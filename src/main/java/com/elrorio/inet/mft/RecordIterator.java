package com.elrorio.inet.mft;

import java.io.IOException;

/**
 * Reads log records one by one.
 */
public interface RecordIterator {

    /** @return the next record, or <code>null</code> when there are no more */
    LogRecord next() throws IOException;

    /**
     * Reports how far the reading has got, as a percentage.
     */
    int getCompletenessPercents();

    void close();
}
