/*
 * Parses condition texts with ConditionExpressionFactory and checks the resulting trees. It covers
 * the fully bracketed text a tree prints, operator precedence, and rejection of malformed input
 * with IllegalArgumentException.
 */
package com.elrorio.inet.mft.subsystems.triggers.expression;

import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

// Constants, functions and ExpressionContext decode hidden strings when loaded, so these
// cases use variables only and compare the trees through their toString().
class ConditionExpressionFactoryTest {

    @Test
    void readsBackTheTextThatExpressionsWrite() {
        // toString puts brackets around every binary node, so a text already written that way must
        // survive a parse and print unchanged.
        String text = "((%name% contains %ext%) OR ((%size% >= %limit%) AND (%user% != %owner%)))";
        assertEquals(text, ConditionExpressionFactory.expressionForData(text).toString());
    }

    @Test
    void andBindsTighterThanOrAndLongerOperatorsWin() {
        // Without brackets AND groups before OR, so the tree is OR(==, AND(!contains, <>)).
        // "!contains" must be read as one operator, which the instanceof check on the inner left
        // node confirms.
        BinaryExpression expression = (BinaryExpression) ConditionExpressionFactory.expressionForData(
                "%a% == %b% OR %c% !contains %d% AND %e% <> %f%");
        assertTrue(expression.getOperator() instanceof BooleanOrOperator);
        assertEquals("((%c% !contains %d%) AND (%e% <> %f%))", expression.getRightExpression().toString());
        BinaryExpression left = (BinaryExpression) ((BinaryExpression) expression.getRightExpression()).getLeftExpression();
        assertTrue(left.getOperator() instanceof StringNotContainOperator);
    }

    @Test
    void malformedConditionsAreRejected() {
        // Each text lacks one piece the grammar needs: a closing bracket, a right operand, or an
        // operator between two operands.
        assertThrows(IllegalArgumentException.class, () -> ConditionExpressionFactory.expressionForData("(%a% = %b%"));
        assertThrows(IllegalArgumentException.class, () -> ConditionExpressionFactory.expressionForData("%a% = "));
        assertThrows(IllegalArgumentException.class, () -> ConditionExpressionFactory.expressionForData("%a% = %b% %c%"));
    }
}
