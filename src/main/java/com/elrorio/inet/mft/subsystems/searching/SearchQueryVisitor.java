/*
 * Builds the keyword index query of a search query.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface SearchQueryVisitor {

    org.apache.lucene.search.Query toKeywordQuery(SearchQuery input) throws Exception;
}
