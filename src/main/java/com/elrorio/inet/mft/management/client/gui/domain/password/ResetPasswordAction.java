/*
 * Action that reverts the password options form to the descriptor the panel currently holds,
 * discarding edits that have not been applied. Its two texts come from strings, which the static
 * block fills before construction.
 */
package com.elrorio.inet.mft.management.client.gui.domain.password;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ResetPasswordAction extends ContextAction {

    private final PasswordServicePanel panel;
	private static final String[] strings;

    public ResetPasswordAction(EventContext context, PasswordServicePanel servicePanel) {
        // strings is ready here because class initialization runs the static block first.
        super(context, strings[1], strings[0]);
        Assert.notNull(servicePanel);
        this.panel = servicePanel;
    }

    public void actionPerformed(ActionEvent event) {
        // Calls PasswordServicePanel.applyDescriptor, which calls
        // PasswordOptionsPanel.loadDescriptor with the held descriptor.
        panel.applyDescriptor();
    }

    
    static {
    	strings = new String[] {                    
                xorToString(xorChars("")), //$NON-NLS-1$
                xorToString(xorChars(""))}; //$NON-NLS-1$
    }

    // Decodes an obfuscated string constant (first step).
    private static char[] xorChars(final String str) {
    	// A single-character input gets its character XORed here, on top of the XOR that
    	// xorToString applies to that position.
    	final char[] result = str.toCharArray();
    	if (result.length < 2) {
    		result[0] ^= 98;
    	}
    	return result;
    }

    // Decodes an obfuscated string constant (second step).
    private static String xorToString(final char[] in) {
    	// Changes the caller's array in place, XORing character i with one of five keys chosen by
    	// i % 5, and interns the result.
    	final char[] out = in;
    	for (int i = 0, len = out.length; i < len; i++) {
    		switch (i % 5) {
			case 0:
				out[i] ^= 64;
				break;
			case 1:
				out[i] ^= 119;
				break;
			case 2:
				out[i] ^= 71;
				break;
			case 3:
				out[i] ^= 63;
				break;
			default:
				out[i] ^= 98;
				break;
    		}
    	}

    	return new String(out).intern();
    }
}
