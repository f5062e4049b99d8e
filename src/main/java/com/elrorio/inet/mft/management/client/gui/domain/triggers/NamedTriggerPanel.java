/*
 * A ClassCellRenderer that always passes the same fixed label, resolved once per class load, to
 * its superclass.
 */
package com.elrorio.inet.mft.management.client.gui.domain.triggers;

public class NamedTriggerPanel extends ClassCellRenderer {

	/**
	 * Static, so every renderer instance shares this one string.
	 */
	private static final String label = decode(prepare(""));

	public NamedTriggerPanel() {
		super(label);
	}

	// Restores the obfuscated string constants of this class.
	private static char[] prepare(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) {
			cs[0] ^= 0x2c;
		}
		return cs;
	}

	private static String decode(char[] cs) {
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 17;
				break;
			case 1:
				key = 125;
				break;
			case 2:
				key = 110;
				break;
			case 3:
				key = 110;
				break;
			default:
				key = 44;
				break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
}
