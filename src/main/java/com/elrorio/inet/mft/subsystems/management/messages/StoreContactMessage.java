/*
 * Carries a domain name and a Contact, and dispatches itself through accept to
 * StoreContactMessage.Handler. The two-argument constructor delegates to the setters, so both ways
 * of creating the object share the same Assert.notNull checks. toString joins two class-level text
 * pieces with the values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.Contact;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreContactMessage implements Message<StoreContactMessage.Handler> {

	private String domainName;
	private Contact contact;

	/**
	 * Going through the setters keeps the constructor and setter checks identical; domainName is
	 * checked before contact.
	 */
	public StoreContactMessage(String domainName, Contact contact) {
		setDomainName(domainName);
		setContact(contact);
	}

	/**
	 * Leaves the fields null until the setters run.
	 */
	public StoreContactMessage() {
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		Assert.notNull(contact);
		this.contact = contact;
	}

	public void accept(Handler handler, ManagementConnection connection) {
		handler.handle(this, connection);
	}

	@Override
	public String toString() {
        // literals[1] comes first, then the quoted domain name, literals[0], the contact and a
        // closing brace.
        return literals[1] + "" + domainName + '\'' + literals[0] + "" + contact + '}';
    }

	private static final String[] literals = {
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), };

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            // Input shorter than two chars has its first char XORed with 'X'.
            chars[0] ^= 'X';
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-byte key
    private static String decodeChars(char[] chars) {
        int size = chars.length;
        char[] reference = chars;
        for (int index = 0; index < size; index++) {
            char origin = reference[index];
            int key;
            // Index 4 falls to the default case and key 88, and index 5 wraps to key 44.
            switch (index % 5) {
            case 0: {
                key = 44;
                break;
            }
            case 1: {
                key = 125;
                break;
            }
            case 2: {
                key = 25;
                break;
            }
            case 3: {
                key = 63;
                break;
            }
            default: {
                key = 88;
                break;
            }
            }
            reference[index] = (char) (origin ^ key);
        }
        String str = new String(reference);
        return str.intern();
    }

    public static interface Handler extends Message.HandlerBase {

		/**
		 * accept passes this message and the given connection unchanged.
		 */
		void handle(StoreContactMessage storeContactMessage, ManagementConnection connection);

	}

}
