/*
 * Base class for Swing actions bound to an EventContext. The constructor resolves the name and the
 * mnemonic through StringResource against that context and stores them under the first two entries
 * of a fixed key table. Subclasses can add an accelerator under the third entry.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public abstract class ContextAction extends AbstractAction {
	private static final String[] actionKeys = new String[] {
			xorToString(xorChars("")), xorToString(xorChars("")),
			xorToString(xorChars("")) };

	protected final EventContext context;
	public static boolean flag;

	protected ContextAction(final EventContext context, final String name,
			final String mnemonic) {
		super();
		Assert.notNull(context);
		this.context = context;
		putValue(actionKeys[0], new StringResource(this.context, name).toString());
		// Only the first character of the resolved mnemonic string is used, stored as its char
		// code with no case change, so "O" stores 79 and "o" stores 111. An empty resolved string
		// fails at charAt(0).
		putValue(actionKeys[1], new Integer(new StringResource(this.context,
				mnemonic).toString().charAt(0)));
	}

	/**
	 * Builds the KeyStroke from a key code and a modifier mask, such as KeyEvent.VK_S with
	 * InputEvent.CTRL_DOWN_MASK. A later call replaces the earlier stroke.
	 */
	protected void setAccelerator(final int key, final int modifiers) {
		putValue(actionKeys[2], KeyStroke.getKeyStroke(key, modifiers));
	}

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2)
			chars[0] ^= (char) 110;
		return chars;
	}

	private static String xorToString(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (char) ((i % 5) == 2 ? 20
					: ((i % 5) == 1 ? 103
							: ((i % 5) == 0 ? 99 : ((i % 5) == 3 ? 115 : 110)))));
		}
		return new String(chars).intern();
	}

}
