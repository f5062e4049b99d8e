package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import javax.swing.JComponent;

/** Edits the constant operand of a trigger condition. */
public interface ConstantEditor {

    /**
     * This component holds the constant, which getValue and setValue read and write.
     */
    JComponent getComponent();

    Object getValue();

    void setValue(Object value);

    /** Chooses the editor for the operand types of a condition. */
    interface Factory {
        ConstantEditor create(Class operandType, Class secondOperandType);
    }
}
