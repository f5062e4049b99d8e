/*
 * Shows each Locale in a list by its language name, reusing the standard list cell label for
 * colors and focus.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.web;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class LanguageRenderer extends DefaultListCellRenderer
{
    final LocaleDialog owner;

    public LanguageRenderer(LocaleDialog owner0)
    {
        super();
        owner = owner0;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Every value must be a Locale or the cast below throws; getDisplayLanguage names it in
        // the default locale.
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        label.setIcon(null);
        label.setText(((Locale) value).getDisplayLanguage());
        return label;
    }
}
