/*
 * Pairs a name with a Contact, both checked with Assert.notNull, and hands them to a
 * ContactRequestHandler. accept reports true once the handler returns, and onNotHandled throws
 * RequestNotHandledException. toString joins the name and contact with two label strings that the
 * private helpers build once, when the class loads.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ContactRequest implements Request<ContactRequestHandler> {
	private final String name;
	private final Contact contact;
	/**
	 * Computed in the static initializer; labels[1] opens the toString output and labels[0] sits
	 * between the quoted name and the contact.
	 */
	private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

	public ContactRequest(final String name, final Contact contact) {
		Assert.notNull(name);
		this.name = name;
		Assert.notNull(contact);
		this.contact = contact;
	}

	public String getName() {
		return name;
	}

	public Contact getContact() {
		return contact;
	}


	public boolean accept(final ContactRequestHandler handler, final EventContext context)
		throws RequestException {

		handler.handleContact(this, context);
		return true;
	}

	public void onNotHandled()
		throws RequestException {

		throw new RequestNotHandledException(this);
	}

	public String toString() {
		// For name "x" the result is labels[1], then "x'", then labels[0], then the contact's own
		// toString, then "}".
		return labels[1]+name+'\''+labels[0]+contact+'}';
	}

	// Reverses the XOR masking of the label text.
	private static char[] decodeChars(final String value) {
		final char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x5c;
		}
		return chars;
	}

	/**
	 * Works in place on the given array. The key repeats every five positions: positions 0, 5, 10
	 * use the first key, positions 1, 6, 11 the second, and so on. XOR with the same key twice
	 * restores a character.
	 */
	private static String decodeString(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 49;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interned, so equal label text shares one String instance.
		return new String(chars).intern();
	}
}
