/*
 * Shows the error and confirmation dialogs for the access rule step through JOptionPane, with
 * texts from a resource bundle whose keys come from messageKeys, and reports the user's response
 * to a RuleMessageListener. Each error method ends by calling onDismissed. confirmRemoveRule calls
 * removeRule on a yes answer and onDeclined when the answer is anything else.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.manageraccess;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Resources;

import java.awt.Component;

import javax.swing.JOptionPane;

public class RuleMessages {

    private final Component owner;
    private final Resources resources;

    public RuleMessages(Component owner) {
        this.owner = owner;
        resources = new Resources(messageKeys[4]);
    }

    public void showEmptyAddressError(RuleMessageListener listener) {
        // Message type 0 is JOptionPane.ERROR_MESSAGE; both error dialogs share the title text
        // from messageKeys[2].
        JOptionPane.showMessageDialog(owner, resources.getString(messageKeys[3]), resources.getString(messageKeys[2]), 0);
        listener.onDismissed();
    }

    public void showDuplicateAddressError(RuleMessageListener listener, String address) {
        // The rejected address is passed as an argument to the message text, so the error names
        // it.
        JOptionPane.showMessageDialog(owner, resources.getString(messageKeys[5], address), resources.getString(messageKeys[2]), 0);
        listener.onDismissed();
    }

    public void confirmRemoveRule(RuleMessageListener listener, IPAccessRule rule) {
        // Option type 0 is YES_NO_OPTION and a response of 0 is YES_OPTION. Closing the window
        // returns CLOSED_OPTION (-1) and takes the declined path.
        int response = JOptionPane.showConfirmDialog(owner, resources.getString(messageKeys[1], rule.getAddressMask()), resources.getString(messageKeys[0]), 0);
        if (response == 0) {
            listener.removeRule(rule);
            // After a removal, this returns when IpAccessRulesPanel.initFlag is 0; otherwise
            // onDeclined is also called.
            if (IpAccessRulesPanel.initFlag == 0) {
                return;
            }
        }
        listener.onDeclined();
    }

    private static final String messageKeys[];
    static {
        messageKeys = (new String[] {
                decodeKey(toKeyChars(""))
                , decodeKey(toKeyChars("")), decodeKey(toKeyChars("")), (decodeKey(toKeyChars(""))), decodeKey(toKeyChars("")), decodeKey(toKeyChars(""))
        });
    }
	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
        if (chars.length < 2) {
          chars[0] = (char) (chars[0] ^ 0x23);
        }
        return chars;
	}

	/**
	 * XORs each char with the char at position i mod 5 of this class's own five-char string and
	 * interns the result.
	 */
	private static String decodeKey(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
		  chars[i] = (char) (chars[i] ^ "\rg8i#".charAt(i % "\rg8i#".length()));
		}
		return new String(chars).intern();
	}
}
