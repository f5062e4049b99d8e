/*
 * Asks the user to confirm disconnecting one connection and reports the answer to a
 * DisconnectListener. The yes/no dialog shows the connection's type and its local and remote
 * address and port. Its title and message come from a resource bundle, and the keys are built once
 * when the class loads.
 */
package com.elrorio.inet.mft.subsystems.gui.domain.sessions;

import com.elrorio.inet.mft.ConnectionStatistics;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SessionDialogs {
    private final Component owner;
    private final Resources resources;

	/**
	 * Index 0 is the bundle name, 1 is the title key, and 2 is the message key, which is filled in
	 * with five connection values.
	 */
	private final static String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    public SessionDialogs(Component owner) {
        this.owner = owner;
        this.resources = new Resources(strings[0]);
    }

    /**
     * Blocks on the modal dialog. On YES, onDisconnected runs, and the method returns if
     * SessionListPanel.instances was zero at entry. Otherwise AbstractEvent.flipped is toggled and
     * onDisconnectCancelled runs as well. Any other answer, including closing the window, calls
     * only onDisconnectCancelled.
     */
    public void confirmDisconnect(DisconnectListener listener, ConnectionStatistics connection) {
        // Read before the dialog opens, so panels built while it is shown do not change this call.
        int i = SessionListPanel.instances;
		int c = JOptionPane.showConfirmDialog(owner,
                resources.getString(
                        strings[2],
                        connection.getType(),
                        connection.getLocalAddress(),
                        connection.getLocalPort(),
                        connection.getRemoteAddress(),
                        connection.getRemotePort()
                ),
                resources.getString(strings[1]),
                JOptionPane.YES_NO_OPTION
        );
        if (c == JOptionPane.YES_OPTION) {
            listener.onDisconnected(this, connection);
			if (i == 0)
				return;
			AbstractEvent.flipped = !AbstractEvent.flipped;
        }
        listener.onDisconnectCancelled(this);
    }

    // First step of decoding an obfuscated string constant
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed once more before the indexed pass.
        if (chars.length < 2) chars[0] ^= '@';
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
                    q = 11;
                    break;
                case 1:
                    q = 111;
                    break;
                case 2:
                    q = 17;
                    break;
                case 3:
                    q = 78;
                    break;
                default:
                    q = 64;
                    break;
            }
            chars[i] = (char) (ch ^ q);
        }
        return new String(chars).intern();
    }
}
