/*
 * Joins two criteria so that both must hold, wrapping each in parentheses in the SQL text.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.db.sql.Criterion;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Both criteria hold.
 */
public class AndCriterion implements Criterion {

    private final Criterion first;
    private final Criterion second;

    public AndCriterion(Criterion first, Criterion second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Values are bound in placeholder order: first starts at offset and second starts where first
     * stopped, e.g. offset 1 with a BETWEEN first gives second offset 3.
     */
    public int addTo(PreparedStatement stmt, int offset) throws SQLException {
        return second.addTo(stmt, first.addTo(stmt, offset));
    }

    public String toString() {
        return '(' + first.toString() + ") AND (" + second + ')';
    }
}
