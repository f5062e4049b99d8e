/*
 * Shows a modal error message over a parent component, then tells a RuleErrorListener to reset.
 * The title and message are resource lookups. The Resources source and both keys come from a
 * static string table decoded when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class RuleErrorDialog
{
    private static final String[] strings = {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };



    private final Component parent;
    private final Resources resources;

    public RuleErrorDialog(Component parent)
    {
        this.parent = parent;
        // strings[0] is the Resources source. In show, strings[1] is the key for the title and
        // strings[2] the key for the message.
        resources = new Resources(strings[0]);
    }

    public void show(RuleErrorListener callback)
    {
        // The message dialog is modal, so onReset runs only after the user dismisses it. Closing
        // it any way counts the same.
        JOptionPane.showMessageDialog(parent, resources.getString(strings[2]), resources.getString(strings[1]),JOptionPane.ERROR_MESSAGE);
        callback.onReset();
    }

    // The string table is stored XOR-encoded; these helpers decode its entries.
    private static char[] stringToChars(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        // Keys cycle through 113, 47, 126, 54 and 40 by position mod 5. For example, index 3 gives
        // key 54, and the array is changed in place.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
