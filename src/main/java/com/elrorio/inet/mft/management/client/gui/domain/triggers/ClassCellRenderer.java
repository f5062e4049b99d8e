/*
 * Renders Class values and Class arrays as short names in both JList and JTable cells. Each call
 * first lets a default Swing renderer set up the component. For a Class or Class[] value it then
 * clears the icon and replaces the text with the simplified name or a separator-joined list of
 * them; other values keep the default rendering. Simplification is two regex replacements on the
 * simple class name, the first built around a base string given at construction.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

import com.elrorio.util.Assert;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Cell renderer for event class name
 */
class ClassCellRenderer implements ListCellRenderer, TableCellRenderer {
    
    /**
     * There is one delegate per kind of cell; setters are called on the delegate because the
     * default Swing renderers return themselves as the component.
     */
    private final DefaultListCellRenderer listRenderer;
    private final DefaultTableCellRenderer tableRenderer;

    /**
     * This regex is built as fixed text, then base, then fixed text; base is inserted without
     * quoting, so regex metacharacters in it act as pattern syntax.
     */
    private final String removePattern;
    private final String replacePattern;

    /**
     * Uses an empty base, so the remove pattern is just the two fixed pieces.
     */
    public ClassCellRenderer() {
        this("");
    }

    /**
     * base must be non-null.
     */
    public ClassCellRenderer(String base) {
        Assert.notNull(base);
        removePattern = new StringBuilder().append(strings[3]).append(base).append(strings[4]).toString();
        replacePattern = strings[2];
        
        listRenderer = new DefaultListCellRenderer();
        tableRenderer = new DefaultTableCellRenderer();
    }

    public Component getListCellRendererComponent(JList jList, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = listRenderer.getListCellRendererComponent(jList, value, index, isSelected, cellHasFocus);

        // A Class[] is never an instance of Class, so the two checks select disjoint cases.
        if (value instanceof Class[]) {
            Class[] classes = (Class[]) value;

            listRenderer.setIcon(null);
            listRenderer.setText(joinNames(classes));
            return component;
        }

        if (value instanceof Class) {
            Class aClass = (Class) value;

            listRenderer.setIcon(null);
            listRenderer.setText(simplifyName(aClass));
            return component;
        }

        return component;
    }

    public Component getTableCellRendererComponent(JTable jTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = tableRenderer.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);

        // A single Class is handled here and again by the identical check below, which sets the
        // same text and returns.
        if (value instanceof Class) {
            Class eventClass = (Class) value;
            
            tableRenderer.setIcon(null);
            tableRenderer.setText(simplifyName(eventClass));
        }

        if (value instanceof Class[]) {
            Class[] classes = (Class[]) value;

            tableRenderer.setIcon(null);
            tableRenderer.setText(joinNames(classes));

            return component;
        }

        if (value instanceof Class) {
            Class aClass = (Class) value;

            tableRenderer.setIcon(null);
            tableRenderer.setText(simplifyName(aClass));
            return component;
        }

        return component;
    }

    /**
     * Works on getSimpleName, so package and enclosing class names never appear; removePattern is
     * applied first and replacePattern second, each to every match.
     */
    private String simplifyName(Class cls) {
        String simpleName = cls.getSimpleName();
        simpleName = simpleName.replaceAll(removePattern, strings[0]);
        simpleName = simpleName.replaceAll(replacePattern, strings[1]);
        return simpleName;
    }

    /**
     * The separator goes only between names: three classes give two separators, and an empty array
     * gives an empty string.
     */
    private String joinNames(Class[] classes) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < classes.length; ++i) {
            buf.append(simplifyName(classes[i]));
            if (i < (classes.length - 1)) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }

    /**
     * Like the strings array, this holds a fixed text produced by the XOR helpers at class load.
     */
    private static final String separator = xorToString(xorChars(""));

    private static String[] strings;

    static {
        strings = new String[5];
        strings[2] = xorToString(xorChars(""));
        strings[0] = xorToString(xorChars(""));
        strings[1] = xorToString(xorChars(""));
        strings[3] = xorToString(xorChars(""));
        strings[4] = xorToString(xorChars(""));
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (((int) (chars[0]) ^ 41));
            return chars;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by its index modulo 5, and the interned result
     * is returned.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char) (chars[i] ^ 2);
                    break;
                }
                case 1: {
                    chars[i] = (char) (chars[i] ^ 84);
                    break;
                }
                case 2: {
                    chars[i] = (char) (chars[i] ^ 50);
                    break;
                }
                case 3: {
                    chars[i] = (char) (chars[i] ^ 68);
                    break;
                }
                default: {
                    chars[i] = (char) (chars[i] ^ 41);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
