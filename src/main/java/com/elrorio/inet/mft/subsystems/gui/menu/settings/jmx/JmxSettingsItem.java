/*
 * A settings tab item that pairs a shared icon, loaded once from a class resource, with a name and
 * display text taken from the decoded key table. The constructor passes that icon to the base
 * item, lays it out and then adds the given tab contents in order.
 */
package com.elrorio.inet.mft.subsystems.gui.menu.settings.jmx;

import com.elrorio.inet.mft.subsystems.gui.TabbedPanelItem;
import com.elrorio.inet.mft.subsystems.gui.TabContent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class JmxSettingsItem extends TabbedPanelItem {

	private static final Icon icon;

	/**
	 * Index 0 is a resource key resolved through the inherited resources, and index 1 is returned
	 * as the name without any lookup.
	 */
	private static final String[] labelKeys = {
			decode(toChars("")),
			decode(toChars("")),
	};

	static {
		// Runs once when the class loads, before any constructor reads icon, so every instance
		// shares one ImageIcon.
		icon = new ImageIcon(JmxSettingsItem.class.getResource(decode(toChars(""))), "");
	}

	public JmxSettingsItem(TabContent... tabs) {
		super(icon);
		// The layout is set up before addTabs so the tabs go into an initialised container.
		initLayout();
		addTabs(tabs);
	}

	public String getName() {
		return labelKeys[1];
	}

	public String getText() {
		return resources.getString(labelKeys[0]);
	}

	// Masks a single-character value before decoding.
	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x27;
		}
		return chars;
	}

	// Decodes an XOR-masked string.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through five values by position, so index 7 takes 7 % 5 = 2 and uses
			// 53. The result is interned, so equal decoded strings share one instance.
			switch (i % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 53;
					break;
				case 3:
					key = 116;
					break;
				default:
					key = 39;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
