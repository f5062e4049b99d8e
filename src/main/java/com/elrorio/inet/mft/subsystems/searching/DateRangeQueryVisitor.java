/*
 * Builds the index query of a date range query; any exception may escape.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface DateRangeQueryVisitor {

    org.apache.lucene.search.Query toDateRangeQuery(DateRangeQuery input) throws Exception;
}
