/*
 * Builds the settings tab item for database drivers as a TabbedPanelItem that carries a shared
 * static icon. The constructor lays the item out first and then adds whatever tabs it is given.
 * Its name and display text come from a two-entry string table that is decoded once when the class
 * loads: getText looks one entry up in the inherited resources, while getName returns the other
 * entry directly.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DbDriverAction extends TabbedPanelItem {

    /**
     * The icon is static, so every instance shares one ImageIcon, loaded once from a
     * class-relative resource path that decodeString resolves.
     */
    private static final Icon icon = new ImageIcon(DbDriverAction.class.getResource(decodeString(stringToChars(""))), "");

    /**
     * The tabs arrive as a varargs array, which is empty when none are given, and they are added
     * only after initLayout has run.
     */
    public DbDriverAction(TabContent... tabs) {
        super(icon);
        initLayout();
        addTabs(tabs);
    }

    public String getName() {
        return strings[1];
    }

    public String getText() {
        return resources.getString(strings[0]);
    }

    private static final String[] strings = {decodeString(stringToChars("")), decodeString(stringToChars(""))};

    /**
     * A one-character input gets an extra XOR with 17 before decodeString applies its cycle;
     * longer inputs pass through unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 17);
        }

        return chars;
    }

    // XOR-decodes a string table entry with a five-key cycle
    private static String decodeString(char[] chars) {
        // The buffer is the same array as the argument, so decoding overwrites the input in place.
        char[] buffer = chars;
        int length = chars.length;
        int index = 0;

        // The key depends on the position modulo 5, so position 6 takes the second key because 6 %
        // 5 = 1; applying the same XOR twice restores the original char.
        while ((length = length) > index) {
            int position = index++;
            char current = buffer[position];
            char key;
            switch (position % 5) {
                case 0:
                    key = 'P';
                    break;
                case 1:
                    key = '\'';
                    break;
                case 2:
                    key = '|';
                    break;
                case 3:
                    key = 'k';
                    break;
                default:
                    key = '\u0011';
                    break;
            }

            char mask = key;
            buffer[position] = (char) (current ^ mask);
        }

        // Interning returns the canonical String instance, so equal table entries share one
        // object.
        return (new String(buffer)).intern();
    }
}
