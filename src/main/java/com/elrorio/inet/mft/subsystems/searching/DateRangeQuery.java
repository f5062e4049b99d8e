/*
 * Holds the first and last day of a date range query and hands itself to a visitor, which builds
 * the index query from those two days.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

import java.util.Calendar;

/**
 * Files modified between two days, both included.
 */
public class DateRangeQuery implements Query<DateRangeQueryVisitor> {

    private final Calendar start;
    private final Calendar end;

    public DateRangeQuery(Calendar start, Calendar end) {
        // The calendars are stored as given, without copies, so a caller that later changes them
        // also changes this query.
        this.start = start;
        this.end = end;
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    /**
     * Double dispatch: the visitor's toDateRangeQuery decides how the range becomes an index
     * query.
     */
    public org.apache.lucene.search.Query accept(DateRangeQueryVisitor visitor) throws Exception {
        return visitor.toDateRangeQuery(this);
    }
}
