package com.elrorio.inet.mft.subsystems.audit;

/**
 * A query of the log table of the database log.
 */
abstract class AbstractLogQuery {

    protected final LogRecordTable table;

    /**
     * Subclasses reach the table's name and column values through this.
     */
    protected AbstractLogQuery(LogRecordTable table) {
        this.table = table;
    }
}
