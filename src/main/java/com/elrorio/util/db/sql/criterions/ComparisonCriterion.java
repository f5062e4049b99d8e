/*
 * Renders a comparison of a column against one bound value, with the operator text placed verbatim
 * between them.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.db.sql.Criterion;
import com.elrorio.util.db.sql.Field;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Compares a field with a value.
 */
public class ComparisonCriterion implements Criterion {

    private final Field field;
    private final String operator;
    private final Object value;

    public ComparisonCriterion(Field field, String operator, Object value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    /**
     * Binds the single value with the column's SQL type at offset and returns offset + 1, the
     * index after this criterion's one '?'.
     */
    public int addTo(PreparedStatement stmt, int offset) throws SQLException {
        stmt.setObject(offset, value, field.getType());
        return offset + 1;
    }

    /**
     * For a field named age and operator ">", this gives "age > ?".
     */
    public String toString() {
        return field.getName() + ' ' + operator + " ?";
    }
}
