/*
 * Shows each ThemeInfo by its name field instead of its toString. The default renderer's selection
 * and focus look is kept.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.uiconfiguration;

import java.awt.Component;
import com.elrorio.util.gui.ThemeInfo;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

class ThemeCellRenderer extends DefaultListCellRenderer {

    final UiConfigurationView owner;

    ThemeCellRenderer(UiConfigurationView owner) {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Null keeps the base renderer's text. Any non-null value must be a ThemeInfo, or the cast
        // throws ClassCastException.
        if (value != null) {
            label.setText(((ThemeInfo) value).name);
        }
        return label;
    }
}
