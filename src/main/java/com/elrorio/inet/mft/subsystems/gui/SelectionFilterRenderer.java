/*
 * Renders SelectionFilter values in a Swing list or combo box. The default text is replaced with
 * the dialog's resource string, looked up under the constant's name.
 */
package com.elrorio.inet.mft.subsystems.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows each {@link SelectionFilter} under its localized name, keyed by the constant's name.
 */
class SelectionFilterRenderer extends DefaultListCellRenderer {

    final ElementSelectionDialog dialog;

    SelectionFilterRenderer(ElementSelectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The super call has already set the colours and selection look, and only the text is
        // replaced. The value must be a non-null SelectionFilter, or the cast or name() fails.
        setText(dialog.resources.getString(((SelectionFilter) value).name()));
        return this;
    }
}
