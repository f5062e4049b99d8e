/*
 * List cell renderer that shows each ManagerConnection by its name. It keeps the default label's
 * colours, selection and focus handling, and replaces only the text.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.connect;

import java.awt.Component;
import com.elrorio.inet.mft.subsystems.management.ManagerConnection;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class ManagerConnectionRenderer extends DefaultListCellRenderer {

    final ConnectDialog owner;

    ManagerConnectionRenderer(ConnectDialog owner) {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The cast holds because DefaultListCellRenderer returns itself, and it is a JLabel.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // A null value keeps the default text; any other value must be a ManagerConnection, or the
        // cast throws ClassCastException.
        if (value != null) {
            label.setText(((ManagerConnection) value).getName());
        }
        return label;
    }
}
