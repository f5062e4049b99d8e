/*
 * Shows the two modal dialogs of the service action, a yes/no warning and an error message, and
 * reports each outcome to a ServiceDialogListener. Titles and messages come from a resource
 * bundle, and the keys are built once when the class loads. The confirm dialog also reads and may
 * rewrite the static ServiceAction.flag2 flag.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.services;

import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ServiceDialogs {
    private final Component owner;
    private final Resources resources;

    /**
     * Index 0 is the bundle name, 1 and 2 are the title and message keys for the confirm dialog,
     * and 3 and 4 are those for the error.
     */
    private static final String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public ServiceDialogs(Component owner) {
        this.owner = owner;
        this.resources = new Resources(strings[0]);
    }

    /**
     * Blocks until the dialog closes. YES calls confirm, and also cancel when flag2 was set at
     * entry. NO, or closing the window (CLOSED_OPTION), calls cancel.
     */
    public void confirm(ServiceDialogListener listener, String tag) {
		// flag2 is taken at entry, so a change made while the listener runs does not affect this
		// call.
		boolean c = ServiceAction.flag2;
		int i = JOptionPane.showConfirmDialog(owner, resources.getString(strings[2], tag), resources.getString(strings[1]), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (i == JOptionPane.YES_OPTION) {
            listener.confirm();
			if (c)
				listener.cancel();
        }
        else {
            listener.cancel();
        }
		// While AbstractEvent.flipped is set, flag2 ends up as the opposite of its value at entry.
		if (AbstractEvent.flipped)
			ServiceAction.flag2 = !c;
    }

    /**
     * Message key 4 is filled in with the exception text and the license type; dismiss runs only
     * after the modal dialog is closed.
     */
    public void showMessage(ServiceDialogListener listener, String message, String licenseType) {
        JOptionPane.showMessageDialog(owner, resources.getString(strings[4], message, licenseType),
                resources.getString(strings[3]), JOptionPane.ERROR_MESSAGE);
        listener.dismiss();
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed once more before the indexed pass.
        if (chars.length < 2) chars[0] ^= 'f';
        return chars;
    }

    // Second step: XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        // Each char is XORed by the value chosen from its index mod 5, in place, and the result is
        // interned.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char ch = chars[i];
            int q;
            switch (i % 5) {
                case 0:
                    q = 41;
                    break;
                case 1:
                    q = 84;
                    break;
                case 2:
                    q = 58;
                    break;
                case 3:
                    q = 109;
                    break;
                default:
                    q = 102;
                    break;
            }
            chars[i] = (char) (ch ^ q);
        }
        return new String(chars).intern();
    }
}
