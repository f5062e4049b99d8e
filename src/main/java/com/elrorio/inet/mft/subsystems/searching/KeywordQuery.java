/*
 * Holds the text of a keyword query. A visitor's toWildcardQuery turns it into an index query, and
 * toString returns the bare text.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

public class KeywordQuery implements Query<KeywordQueryVisitor> {

    private final String text;

    public KeywordQuery(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public org.apache.lucene.search.Query accept(KeywordQueryVisitor visitor) throws Exception {
        return visitor.toWildcardQuery(this);
    }

    @Override
    public String toString() {
        return text;
    }
}
