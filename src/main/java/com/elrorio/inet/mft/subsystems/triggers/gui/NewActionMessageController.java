/*
 * Shows a localized modal error message for an invalid input value and then tells a Listener that
 * the message was dismissed. The constructor loads a resource bundle whose name comes from a
 * decoded string table. showInputError formats the message with the given name, blocks in
 * JOptionPane until the user closes it, and only then calls onInputErrorShown.
 */
package com.elrorio.inet.mft.subsystems.triggers.gui;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Presenter for error messages concerning new action input errors
 */
public class NewActionMessageController {

    private final Component parent;
    private final Resources resources;

    /**
     * NewActionMessageController
     *
     * @param parent Component
     */
    public NewActionMessageController(Component parent) {
        this.parent = parent;
        // Table entry 2 names the bundle; entries 0 and 1 are the keys for the message and the
        // title.
        resources = new Resources(stringTable[2]);
    }

    /**
     * showInputError
     *
     * @param listener NewActionMessageController.Listener
     * @param name     String
     */
    public void showInputError(NewActionMessageController.Listener listener, String name) {
        // The name is passed as an argument to the localized message pattern.
        String msg = resources.getString(stringTable[0], name);
        String title = resources.getString(stringTable[1]);
        // This is a modal call that returns only after the user closes the message box, so the
        // listener below runs after dismissal.
        JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
        listener.onInputErrorShown(this);
    }

    /////////////////////////
    // listener

    public interface Listener {

        void onInputErrorShown(NewActionMessageController messageController);
    }

    private static final String[] stringTable = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    //--------------------------------------
    //  toXorChars
    //----------------------------------------

    private static char[] toXorChars(String value) {
        // A one-character value has its char XORed with 4 before decodeString applies the
        // positional masks.
        char[] r = value.toCharArray();
        if (r.length < 2) {
            r[0] ^= 4;
        }
        return r;
    }

    //--------------------------------------
    //  decodeString
    //----------------------------------------

    private static String decodeString(char[] v) {
        int l = v.length;
        for (int u = 0; u < l; u++) {
            char d = v[u];
            int mask;
            // Masks cycle by position modulo 5 as 35, 20, 'q', 123 and 4; the default branch is
            // reached only for remainder 3.
            switch (u % 5) {
                case 1:
                    mask = 20;
                    break;
                case 2:
                    mask = 'q';
                    break;
                default:
                    mask = 123;
                    break;
                case 0:
                    mask = 35;
                    break;
                case 4:
                    mask = 4;
                    break;
            }
            v[u] = (char) (d ^ mask);
        }
        return new String(v).intern();
    }
}
