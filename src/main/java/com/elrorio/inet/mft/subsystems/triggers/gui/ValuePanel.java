/*
 * Edits one named value of type boolean, byte, short, int, long or String, with a widget chosen by
 * the type in the constructor. A boolean uses a true/false radio pair, integral types use a
 * long-range spinner, and String uses a text field. getValue and setValue read and write that
 * widget, and addTo puts the label and the widget into a caller's panel. While
 * NewActionDialog.loopBreakEnabled is false, each type check returns as soon as it matches.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ValuePanel {

    private static final int NUMBER_COLUMN = 5;
    private static final int STRING_COLUMN = 15;
    /**
     * Must be a primitive class object such as int.class. Wrapper classes like Integer.class match
     * none of the checks.
     */
    private final Class type;
    private final JLabel nameLabel;
    private final JRadioButton trueButton;
    private final JRadioButton falseButton;
    private final IntegerSpinner numberSpinner;
    private final JTextField stringField;
    private JComponent currentComponent;
    private static final String texts[] = {
        decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))
    };

    public ValuePanel(Class type1, String name) {
        type = type1;
        nameLabel = new JLabel(name);
        trueButton = new JRadioButton(Boolean.TRUE.toString());
        falseButton = new JRadioButton(Boolean.FALSE.toString());
        // The range spans the whole long range, and the spinner starts at 0.
        numberSpinner = new IntegerSpinner(-9223372036854775808L, 0x7fffffffffffffffL);
        numberSpinner.setIntValue(0);
        numberSpinner.setColumns(NUMBER_COLUMN);
        stringField = new JTextField(STRING_COLUMN);
        init();
    }

    public String getName() {
        return nameLabel.getText();
    }

    public Object getValue() {
        boolean loopBreakEnabled = NewActionDialog.loopBreakEnabled;
        Object value = new Object();
        // Compared with Boolean.TYPE, so only boolean.class takes this branch, and the value is
        // TRUE exactly when the true button is selected.
        if (type == Boolean.TYPE) {
            value = trueButton.isSelected() ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;

            if (!loopBreakEnabled) {
                return value;
            }
        }
        if (isNumberType()) {
            value = numberSpinner.getValue();
            if (!loopBreakEnabled) {
                return value;
            }
        }
        if (type == java.lang.String.class) {
            value = stringField.getText();
        }
        return value;
    }

    public void addTo(JPanel panel) {
        panel.add(nameLabel);
        // The string field gets its own layout constraint, and both the radio panel and the
        // spinner share the other.
        String constraint = currentComponent != stringField ? texts[1] : texts[2];
        panel.add(currentComponent, constraint);
    }

    public void setValue(Object value) {
        boolean loopBreakEnabled = NewActionDialog.loopBreakEnabled;
        // Chooses the widget by the value's runtime class, not by type. For example, setValue(5)
        // sets the spinner, and a String goes to the text field through toString.
        if (value instanceof Boolean) {
            java.lang.Boolean v = (Boolean) value;
            trueButton.setSelected(v.booleanValue());
            falseButton.setSelected(!v.booleanValue());
            if (!loopBreakEnabled) {
                return;
            }
        }
        if (value instanceof Number) {
            numberSpinner.setValue(value);
            if (!loopBreakEnabled) {
                return;
            }
        }
        // A null value throws a NullPointerException here when loopBreakEnabled is false.
        stringField.setText(value.toString());
    }

    private void init() {
        initPanel();
        initState();
        initListeners();
    }

    private void initPanel() {
        boolean loopBreakEnabled = NewActionDialog.loopBreakEnabled;
        if (type == Boolean.TYPE) {
            JPanel panel = new JPanel(new FlowLayout(0));
            panel.add(trueButton);
            panel.add(falseButton);
            currentComponent = panel;
            if (!loopBreakEnabled) {
                return;
            }
        }
        if (isNumberType()) {
            currentComponent = numberSpinner;
            if (!loopBreakEnabled) {
                return;
            }
        }
        if (type == java.lang.String.class) {
            currentComponent = stringField;
            if (!loopBreakEnabled) {
                return;
            }
        }
        // Reached for types such as double.class or Integer.class. The message is a prefix
        // followed by the type.
        throw new IllegalArgumentException((new StringBuilder()).append(texts[0]).append(type).toString());
    }

    private void initState() {
        // A boolean value therefore reads as true until the user or setValue changes it.
        trueButton.setSelected(true);
    }

    private void initListeners() {
        // The group keeps the two radio buttons mutually exclusive, so setting one selected clears
        // the other.
        ButtonGroup booleanGroup = new ButtonGroup();
        booleanGroup.add(trueButton);
        booleanGroup.add(falseButton);
    }

    private boolean isNumberType() {
        return type == Byte.TYPE || type == Short.TYPE || type == Integer.TYPE || type == Long.TYPE;
    }

    private static char[] toXorChars(String text) {
        char chars[] = text.toCharArray();
        // A one-character string gets an extra XOR on its only char before decode runs.
        if (chars.length < 2) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char chars[]) {
        // The key repeats every five positions, and applying the same keys again returns the
        // input. The result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] ^= (char) key;
        }

        return (new String(chars)).intern();
    }
}
