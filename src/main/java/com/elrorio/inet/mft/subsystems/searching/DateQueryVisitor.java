/*
 * Declares the conversion of a date query into an index query; implementations may throw any
 * exception.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface DateQueryVisitor {

    org.apache.lucene.search.Query toDateQuery(DateQuery input) throws Exception;
}
