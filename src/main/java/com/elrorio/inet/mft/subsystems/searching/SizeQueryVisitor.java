/*
 * Builds the numeric index query of a size query.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface SizeQueryVisitor {

    org.apache.lucene.search.Query toNumberQuery(SizeQuery input) throws Exception;
}
