/*
 * Holds a day and a comparison predicate; accept hands this object to the visitor's toDateQuery,
 * which turns it into a Lucene query, so the translation lives entirely in the visitor.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.Query;

import java.util.Calendar;

/**
 * Files whose modification day compares to the given day.
 */
public class DateQuery implements Query<DateQueryVisitor> {

    private final Calendar date;
    private final ComparisonPredicate options;

    public DateQuery(Calendar date, ComparisonPredicate options) {
        this.date = date;
        this.options = options;
    }

    public Calendar getDate() {
        return date;
    }

    public ComparisonPredicate getOptions() {
        return options;
    }

    public org.apache.lucene.search.Query accept(DateQueryVisitor visitor) throws Exception {
        return visitor.toDateQuery(this);
    }
}
