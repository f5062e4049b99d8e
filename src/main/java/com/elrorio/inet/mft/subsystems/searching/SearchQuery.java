/*
 * Holds the text of a search query. A visitor's toKeywordQuery turns it into an index query, and
 * toString returns the bare text.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

public class SearchQuery implements Query<SearchQueryVisitor> {

    private final String text;

    public SearchQuery(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public org.apache.lucene.search.Query accept(SearchQueryVisitor visitor) throws Exception {
        return visitor.toKeywordQuery(this);
    }

    @Override
    public String toString() {
        return text;
    }
}
