package com.elrorio.inet.mft.subsystems.searching;

/**
 * Builds the index query of a compound query.
 */
public interface LuceneQueryBuilder {

    /**
     * Builds the index query of a compound query.
     */
    org.apache.lucene.search.Query toBooleanQuery(CompoundQuery input) throws Exception;
}
