package com.elrorio.inet.mft;

/**
 * A search query, turned into a query of the search index by the index's visitor.
 */
public interface Query<V> {

    /**
     * Double dispatch: the visitor builds the Lucene query for this kind of query and may throw.
     */
    org.apache.lucene.search.Query accept(V visitor) throws Exception;
}
