/*
 * Read-only table model over the owning panel's theme list. It has one row per theme and three
 * columns: name, owner, and a value that the panel's listener resolves from the theme name. Column
 * headers are looked up in the panel's resources.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.WebTheme;

import javax.swing.table.AbstractTableModel;

class ThemeTableModel extends AbstractTableModel {
    private static final String columnPrefix = decodeString(decodeChars(""));
    final WebThemePanel owner;

    private ThemeTableModel(WebThemePanel panel) {
        owner = panel;
    }

    public int getRowCount() {
        // Reads owner.themes on each call, so the table tracks the list without copying it.
        return owner.themes.size();
    }

    public int getColumnCount() {
        return 3;
    }

    /**
     * Row i indexes owner.themes. Column 2 asks owner.listener using the theme's name. Any column
     * outside 0 to 2 throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int i, int j) {
        WebTheme webtheme = (WebTheme)owner.themes.get(i);
        switch(j) {
        case 0:
            return webtheme.getName();

        case 1:
            return webtheme.getOwner();

        case 2:
            return owner.listener.getThemeName(webtheme.getName());
        }
        throw new IndexOutOfBoundsException();
    }


    @Override
    public String getColumnName(int i) {
        // The resource key is columnPrefix followed by the column index; for example, the owner
        // column looks up the prefix plus "1".
        return owner.resources.getString(columnPrefix + i);
    }


    /**
     * Ignores the handler argument and only delegates to the private constructor.
     */
    ThemeTableModel(WebThemePanel webthemepanel, ListSelectionHandler listselectionhandler) {
        this(webthemepanel);
    }

    /**
     * For input shorter than two characters, the first character is XORed with 47; longer input is
     * returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 47;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by index modulo 5 (98, 10, 23, 4, 47), then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        char[] result = chars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            result[i] ^= (char) switch (i % 5) {
                case 0 -> 98;
                case 1 -> 10;
                case 2 -> 23;
                case 3 -> 4;
                default -> 47;
            };
        }

        return new String(result).intern();
    }
}
