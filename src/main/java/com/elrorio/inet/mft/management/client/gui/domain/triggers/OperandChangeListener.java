/*
 * Calls refresh on the condition editor for every item event from the variable selector, selection
 * and deselection alike, so the operators and constant editor follow the chosen variable.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class OperandChangeListener implements ItemListener {

    private final VariableSelectPanel panel;
    private final ConditionEditor editor;

    OperandChangeListener(VariableSelectPanel panel, ConditionEditor editor) {
        this.panel = panel;
        this.editor = editor;
    }

    public void itemStateChanged(ItemEvent e) {
        editor.refresh();
    }
}
