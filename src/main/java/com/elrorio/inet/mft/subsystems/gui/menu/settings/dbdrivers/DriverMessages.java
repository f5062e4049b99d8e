/*
 * Shows modal JOptionPane error and confirmation boxes over the parent component, taking titles
 * and texts from a resource bundle. Each box then calls back into a DriverMessagesListener: onShow
 * after an error, and removeDriver or onHide depending on the answer to a removal prompt. Because
 * JOptionPane blocks until the box is dismissed, every callback runs after the user has closed it.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.dbdrivers;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DriverMessages {

    private final Component parent;
    private final Resources r;
    private static final String[] strings = new String[] {
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars(""))
    };

    public DriverMessages(Component parent) {
        this.parent = parent;
        // The bundle is opened with strings[2], and the other entries serve as message keys within
        // it.
        r = new Resources(strings[2]);
    }
    
    public void showEmptyName(DriverMessagesListener listener) {
        JOptionPane.showMessageDialog(parent, r.getString(strings[5]), r.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        listener.onShow();
    }
    
    public void showDuplicate(DriverMessagesListener listener, String name) {
        // The two-argument getString inserts the rejected name into the duplicate message text.
        JOptionPane.showMessageDialog(parent, r.getString(strings[1], name), r.getString(strings[0]), JOptionPane.ERROR_MESSAGE);
        listener.onShow();
    }
    
    /**
     * Only YES_OPTION removes. Answering No or closing the box returns another value and leads to
     * onHide.
     */
    public void confirmRemove(DriverMessagesListener listener, String name) {
        if (JOptionPane.showConfirmDialog(parent, r.getString(strings[4], name), r
                .getString(strings[3]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            listener.removeDriver(name);
            if (!DriverListPanel.bypassFlag) {
                return;
            }
        }
        listener.onHide();
    }

    /**
     * A one-character literal is XORed with 81 before decode applies the five-value key.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 81;
        }
        return chars;
    }
    
    // XORs each character with a repeating five-value key.
    private static String decode(char[] __chars) {
        int __size = __chars.length;
        for (int __i = 0; __size > __i; __i++) {
            int flag = 0;
            switch (__i % 5) {
                case 0: {
                    flag = 90;
                    break;
                }
                case 1: {
                    flag = 49;
                    break;
                }
                case 2: {
                    flag = 3;
                    break;
                }
                case 3: {
                    flag = 64;
                    break;
                }
                default: {
                    flag = 81;
                    break;
                }
            }
            __chars[__i] ^= flag;
        }
        return new String(__chars).intern();
    }
}
