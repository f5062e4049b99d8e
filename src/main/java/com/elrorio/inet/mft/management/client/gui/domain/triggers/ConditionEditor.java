package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.functor.BinaryFunction;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberLessOrEqualOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Edits a trigger condition "variable operator constant": the operators each operand type offers,
 * the constant editor each type gets, and the variables the condition may name.
 */
public interface ConditionEditor {

    /**
     * These are interface fields, so they are static, final and shared by every ConditionEditor.
     * This pair is offered for boolean operands.
     */
    BinaryFunction[] booleanOperators = {new BooleanAndOperator(), new BooleanOrOperator()};

    /**
     * Comparisons offered for integral operands.
     */
    BinaryFunction[] integerOperators = {new NumberEqualsOperator(), new NumberNotEqualOperator(),
            new NumberLessOperator(), new NumberLessOrEqualOperator(), new NumberGreaterOperator(),
            new NumberGreaterOrEqualOperator()};

    /**
     * Tests offered for String operands.
     */
    BinaryFunction[] stringOperators = {new StringEqualsOperator(), new StringNotEqualOperator(),
            new StringContainsOperator(), new StringNotContainOperator(), new StringMatchesOperator(),
            new StringNotMatchOperator()};

    /** A check box for booleans, a spinner for integral numbers, a text field for the rest. */
    ConstantEditor.Factory editorFactory = (operandType, secondOperandType) -> {
        // Only the primitive boolean matches here. Boolean.class is boxed, so it falls through to
        // the text field.
        if (operandType == boolean.class) {
            JCheckBox box = new JCheckBox();
            return new ConstantEditor() {
                public JComponent getComponent() { return box; }
                public Object getValue() { return box.isSelected(); }
                // Null or any value other than Boolean.TRUE leaves the box unchecked.
                public void setValue(Object value) { box.setSelected(Boolean.TRUE.equals(value)); }
            };
        }
        // All integral primitives share one spinner spanning the long range. getValue always
        // returns a Long, so an int operand of 5 comes back as 5L.
        if (operandType == byte.class || operandType == short.class || operandType == int.class || operandType == long.class) {
            IntegerSpinner spinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
            return new ConstantEditor() {
                public JComponent getComponent() { return spinner; }
                public Object getValue() { return spinner.getLongValue(); }
                // The value must be a Number. A null value throws NullPointerException and any
                // other type throws ClassCastException.
                public void setValue(Object value) { spinner.setValue(((Number) value).longValue()); }
            };
        }
        // Every other type, including float, double, char and boxed types, is edited as text, and
        // getValue returns a String.
        JTextField field = new JTextField(20);
        return new ConstantEditor() {
            public JComponent getComponent() { return field; }
            public Object getValue() { return field.getText(); }
            // Null shows as an empty field.
            public void setValue(Object value) { field.setText(value == null ? "" : value.toString()); }
        };
    };

    /** Shows the operators and the constant editor that the chosen variable's type takes. */
    void refresh();

    /** The variable of that name among those the condition may name, or null. */
    ObjectProperty findProperty(String variableName);
}
