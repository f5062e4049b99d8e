/*
 * Builds the wildcard index query of a keyword query.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface KeywordQueryVisitor {

    org.apache.lucene.search.Query toWildcardQuery(KeywordQuery input) throws Exception;
}
