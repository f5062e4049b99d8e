/*
 * Dialog for choosing a new resource: it wraps a ResourceChoicePanel built for a new descriptor
 * and hands back whatever descriptor that panel has selected.
 */
package com.elrorio.inet.mft.management.client.gui.domain.resources;

import com.elrorio.inet.mft.Registry;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

final class AddResourceDialog
		extends StandardDialog {

	private static final String[] strings = {
			decode(toChars("")),
	};

	private static final String titleKey = strings[0];

	public AddResourceDialog(EventContext context) {
		super(Registry.getFrame(),
				new StringResource(context, titleKey).toString(), new ResourceChoicePanel(context, true), context);
		packed = false;
		setSize(470, 600);
	}

	public ResourceDescriptor getDescriptor() {
		// The cast holds because the constructor always passes a ResourceChoicePanel as content;
		// AddResourceAction treats a null result as nothing chosen.
		return ((ResourceChoicePanel) getContent()).getSelectedDescriptor();
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 124;
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key chosen by its index modulo 5, then the string is
	 * interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			char key;
			switch (i % 5) {
				case 0:
					key = 39;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 58;
					break;
				default:
					key = 124;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
