/*
 * Shows a modal error message box over a parent component, with its message and title looked up in
 * a resource set, and then tells the caller's LogDialogListener that the box is gone. All three
 * lookup keys come from the static resourceKeys array, which the two private string helpers fill
 * when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.logging;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class LogErrorDialog
{
    private final Component parent;
    private final Resources resources;

    public LogErrorDialog(Component parent)
    {
        this.parent = parent;
        // Resources is built from key 2. The static key array is already filled before any
        // constructor runs, even though it is declared last.
        resources = new Resources(resourceKeys[2]);
    }

    public void showError(LogDialogListener listener)
    {
        JOptionPane.showMessageDialog(
            parent,
            resources.getString(resourceKeys[0]),
            resources.getString(resourceKeys[1]),
            JOptionPane.ERROR_MESSAGE);
        // showMessageDialog blocks until the user closes the box, so onDismissed runs only after
        // that; a null listener fails here, after the box has been shown.
        listener.onDismissed();
    }

    static private char[] toXorChars(String val)
    {
        char[] chars = val.toCharArray();
        if (chars.length < 2) { chars[0] ^= 0x30; }
        return chars;
    }
    
    /**
     * XORs each character in place with one of five fixed values chosen by index modulo 5, so
     * indexes 0, 5 and 10 share a value, and returns the interned string.
     */
    static private String xorToString(final char[] chars)
    {
        for (int i = 0, l = chars.length; i < l; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0: key = 13; break;
                case 1: key = 59; break;
                case 2: key = 97; break;
                case 3: key = 112; break;
                default: key = 48; break;
            }
            chars[i] = (char)(chars[i] ^ key); 
        }
        return new String(chars).intern();
    }
    
    private static final String[] resourceKeys = new String[]
    {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };
}
