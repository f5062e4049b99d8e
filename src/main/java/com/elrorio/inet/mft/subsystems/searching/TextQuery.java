/*
 * Holds the text of a text query. A visitor's toParsedQuery turns it into an index query, and
 * toString returns the bare text.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

public class TextQuery implements Query<TextQueryVisitor> {

    private final String text;

    public TextQuery(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public org.apache.lucene.search.Query accept(TextQueryVisitor visitor) throws Exception {
        return visitor.toParsedQuery(this);
    }

    @Override
    public String toString() {
        return text;
    }
}
