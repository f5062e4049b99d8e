/*
 * Holds a size and a comparison, and lets a visitor's toNumberQuery build the matching index
 * query.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

/**
 * Files whose size compares to the given size.
 */
public class SizeQuery implements Query<SizeQueryVisitor> {

    private final long size;
    /**
     * Which comparison applies to the size: EQUALS, GREATER or LESS.
     */
    private final ComparisonPredicate options;

    public SizeQuery(long size, ComparisonPredicate options) {
        this.size = size;
        this.options = options;
    }

    public long getSize() {
        return size;
    }

    public ComparisonPredicate getOptions() {
        return options;
    }

    public org.apache.lucene.search.Query accept(SizeQueryVisitor visitor) throws Exception {
        return visitor.toNumberQuery(this);
    }
}
