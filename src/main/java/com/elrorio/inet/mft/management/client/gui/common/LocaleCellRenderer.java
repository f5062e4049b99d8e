/*
 * A list cell renderer that shows a Locale by its language name and leaves every other value as
 * the default renderer formats it.
 */
package com.elrorio.inet.mft.management.client.gui.common;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LocaleCellRenderer
        extends DefaultListCellRenderer {
    public LocaleCellRenderer() {
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Only Locale values are rewritten: the icon is cleared and the text is replaced, while
        // the colors and border that the superclass call set are kept. getDisplayLanguage uses the
        // JVM default locale, so Locale.GERMAN shows as German on an English system.
        if (value instanceof Locale) {
            Locale clientDescriptor = (Locale)value;
            setIcon(null);
            setText(clientDescriptor.getDisplayLanguage());
        }
        return c;
    }
}
