/*
 * Renders list entries that are LogPanel instances, keeping the default selection colors, clearing
 * the icon and showing each panel's help text; the LogSettingsPanel reference is stored but not
 * read while rendering.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class DescriptorCellRenderer extends DefaultListCellRenderer {

    final LogSettingsPanel outer;

    public DescriptorCellRenderer(LogSettingsPanel outer) {
        this.outer = outer;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        c.setIcon(null);
        // The cast needs every list element to be a LogPanel; any other element type throws
        // ClassCastException.
        c.setText(((LogPanel) value).getHelpText());
        return c;
    }


}
