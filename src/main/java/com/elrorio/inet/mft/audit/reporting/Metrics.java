package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.LogRecord;
import com.elrorio.util.Copyable;
import com.elrorio.util.Visitable;

/**
 * A figure of a report, gathered from the log records one by one.
 */
public interface Metrics<V extends Visitable.VisitorBase> extends Visitable<V>, Copyable<Metrics> {

    /**
     * Called once for each log record, in the order the records are read.
     */
    void update(Report report, LogRecord record);

    /**
     * Clears the gathered state so the figure can be built again.
     */
    void reset();
}
