package com.elrorio.util.db.sql;

/**
 * A database table and its columns.
 */
public interface Table {

    String getName();

    /**
     * These are the table's columns.
     */
    Field[] getFields();
}
