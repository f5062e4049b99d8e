/*
 * Builds the parsed index query of a text query.
 */
package com.elrorio.inet.mft.subsystems.searching;

public interface TextQueryVisitor {

    org.apache.lucene.search.Query toParsedQuery(TextQuery input) throws Exception;
}
