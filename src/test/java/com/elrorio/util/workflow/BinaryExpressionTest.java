/*
 * Checks binary workflow expressions built from constant operands and operators. Comparisons nest
 * under boolean operators, and the printed form wraps each clause in parentheses with the
 * operator's symbol. Operators coerce mixed values or reject them, and operators of the same kind
 * compare equal.
 */
package com.elrorio.util.workflow;

import static org.junit.jupiter.api.Assertions.*;

import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;
import org.junit.jupiter.api.Test;

class BinaryExpressionTest {

    /**
     * A constant operand whose toString prints the bare value, so the value appears unchanged in
     * the printed expression.
     */
    private static UnaryFunction<ExpressionContext, Object> value(final Object value) {
        return new UnaryFunction<ExpressionContext, Object>() {
            public Object evaluate(ExpressionContext context) {
                return value;
            }

            public String toString() {
                return String.valueOf(value);
            }
        };
    }

    @Test
    void clausesOfALogFilterCombine() {
        // 21L against 21 compares as numbers, so a Long and an Integer with the same value count
        // as equal.
        BinaryExpression port = new BinaryExpression(value(21L), new NumberGreaterOrEqualOperator(), value(21));
        // upload.log does not contain down, so this clause is false.
        BinaryExpression name = new BinaryExpression(value("upload.log"), new StringContainsOperator(), value("down"));
        assertEquals(Boolean.TRUE, new BinaryExpression(port, new BooleanOrOperator(), name).evaluate(null));
        assertEquals(Boolean.FALSE, new BinaryExpression(port, new BooleanAndOperator(), name).evaluate(null));
        // A variable prints as its name between percent signs.
        assertEquals("((21 >= 21) AND (%user% == bob))", new BinaryExpression(port, new BooleanAndOperator(),
                new BinaryExpression(new VariableExpression("user"), new StringEqualsOperator(), value("bob"))).toString());
    }

    @Test
    void operatorsTreatMissingValuesAsNoMatch() {
        // A null left value makes less false and not-equal true.
        assertEquals(Boolean.FALSE, new NumberLessOperator().evaluate(null, 3));
        assertEquals(Boolean.TRUE, new NumberNotEqualOperator().evaluate(null, 3));
        // String equality compares text forms, so 42 equals "42".
        assertEquals(Boolean.TRUE, new StringEqualsOperator().evaluate(42, "42"));
        assertEquals(Boolean.TRUE, new StringNotMatchOperator().evaluate("a.txt", ".*\\.log"));
        // 2.50 and 2.5 are the same number, so neither is less than the other.
        assertEquals(Boolean.FALSE, new NumberLessOperator().evaluate(new java.math.BigDecimal("2.50"), 2.5));
        // A non-numeric string throws instead of counting as no match.
        assertThrows(NumberFormatException.class, () -> new NumberLessOperator().evaluate("x", 1));
    }

    @Test
    void operatorsOfTheSameKindAreEqualForSelection() {
        BinaryFunction<Object, Object, Object> selected = new StringContainsOperator();
        assertEquals(new StringContainsOperator(), selected);
        assertNotEquals(new StringEqualsOperator(), selected);
    }
}
