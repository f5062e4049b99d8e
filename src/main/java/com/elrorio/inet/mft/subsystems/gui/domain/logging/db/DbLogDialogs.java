/*
 * Shows the modal option-pane messages used by the database logging controller. Two are error
 * messages, for a missing URL and a missing username, and they share one title. The third is an
 * informational message with its own title. Message and title texts come from a Resources bundle,
 * looked up by keys from the static strings table, which is built once when the class loads. Each
 * method then calls the callback's onOpened.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging.db;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DbLogDialogs {

    private final Component component;
    private final Resources resources;

    public DbLogDialogs(Component component) {
        this.component = component;
        this.resources = new Resources(strings[4]);
    }

    public void showMissingUrl(DbLogDialogCallback callback) {
        // showMessageDialog blocks until the user dismisses it, so onOpened runs only after the
        // dialog closes.
        JOptionPane.showMessageDialog(component, resources.getString(strings[5]), resources.getString(strings[3]), JOptionPane.ERROR_MESSAGE);
        callback.onOpened();
    }

    public void showMissingUsername(DbLogDialogCallback callback) {
        JOptionPane.showMessageDialog(component, resources.getString(strings[2]), resources.getString(strings[3]), JOptionPane.ERROR_MESSAGE);
        callback.onOpened();
    }

    public void showSaveCancelled(DbLogDialogCallback callback) {
        JOptionPane.showMessageDialog(component, resources.getString(strings[0]), resources.getString(strings[1]), JOptionPane.INFORMATION_MESSAGE);
        callback.onOpened();
    }

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Returns the characters of s; a one-character string also has its single char XORed with 0x32
     * before decode runs.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) {
            cs[0] ^= 0x32;
        }
        return cs;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] cs) {
        // Each char is XORed with a key picked by its position modulo 5, e.g. index 6 gives 6 % 5
        // = 1 and key 26; interning lets equal entries share one instance.
        for (int index = 0; index < cs.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 50;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        return new String(cs).intern();
    }
}
