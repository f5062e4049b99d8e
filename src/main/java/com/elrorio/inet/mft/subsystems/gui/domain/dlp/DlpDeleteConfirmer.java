/*
 * Asks the user, through a yes/no dialog, whether a DLP rule should be deleted and reports the
 * answer to a DeleteConfirmListener.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.dlp;

import com.elrorio.inet.mft.DlpRule;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class DlpDeleteConfirmer {

    private final Component parent;
    private final Resources resources;

    public DlpDeleteConfirmer(Component parent) {
        this.parent = parent;
        this.resources = new Resources(strings[0]);
    }

    /**
     * The message is formatted with the rule's name; No or closing the dialog goes straight to
     * onCancelled.
     */
    public void confirmDelete(DeleteConfirmListener listener, DlpRule rule) {
        if(JOptionPane.showConfirmDialog(parent, resources.getString(strings[1], rule.getName()),
                resources.getString(strings[2]), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            listener.onConfirmed(rule);
            if(!DlpPanel.reloadPending)
                return;
        }
        listener.onCancelled();
    }

    private static final char key[] = {
        45, 102, 73, 93, 63
    };
    /**
     * Index 0 names the Resources bundle; 1 and 2 are the keys for the message and the title.
     */
    private static final String strings[];

    static {
        String[] decoded = new String[3];
        int index = 0;
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        decoded[index++] = decode(toChars(""));
        strings = decoded;
    }

    private static char[] toChars(String str) {
        char chars[] = str.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 0x3f;
        return chars;
    }

    /**
     * XORs each char in place with the key entry at its position modulo 5, then interns the
     * result.
     */
    private static String decode(char string[]) {
        int length = string.length;
        for(int k = 0; k < length; k++) {
            string[k] = (char)(string[k] ^ key[k % 5]);
        }

        return (new String(string)).intern();
    }

}
