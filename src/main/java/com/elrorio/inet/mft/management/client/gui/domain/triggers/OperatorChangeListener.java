/*
 * Calls refresh on the condition editor for every item event from the operator panel, selection
 * and deselection alike, so the editor is redrawn after each operator choice.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class OperatorChangeListener implements ItemListener {

    private final OperatorPanel panel;
    private final ConditionEditor editor;

    OperatorChangeListener(OperatorPanel panel, ConditionEditor editor) {
        this.panel = panel;
        this.editor = editor;
    }

    public void itemStateChanged(ItemEvent e) {
        editor.refresh();
    }
}
