/*
 * Renders an inclusive range test on one column with two placeholders and binds both ends using
 * the column's SQL type.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * <code>field BETWEEN low AND high</code>, both ends included.
 */
public class BetweenCriterion implements Criterion {

    private final Field field;
    private final Object low;
    private final Object high;

    public BetweenCriterion(Field field, Object low, Object high) {
        this.field = field;
        this.low = low;
        this.high = high;
    }

    /**
     * Low goes to offset and high to offset + 1, matching the order of the two '?' in toString;
     * starting at offset 4, the next free index returned is 6.
     */
    public int addTo(PreparedStatement stmt, int offset) throws SQLException {
        stmt.setObject(offset, low, field.getType());
        stmt.setObject(offset + 1, high, field.getType());
        return offset + 2;
    }

    public String toString() {
        return field.getName() + " BETWEEN ? AND ?";
    }
}
