/*
 * Fixes the operator to '<='; ComparisonCriterion does all rendering and binding.
 */
package com.elrorio.util.db.sql.criterions;

import com.elrorio.util.db.sql.Field;

/**
 * <code>field <= value</code>
 */
public class LessOrEqualCriterion extends ComparisonCriterion {

    public LessOrEqualCriterion(Field field, Object value) {
        super(field, "<=", value);
    }
}
