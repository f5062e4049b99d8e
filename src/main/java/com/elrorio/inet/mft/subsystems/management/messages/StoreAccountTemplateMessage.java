/*
 * Carries a domain name and an AccountTemplate, and dispatches itself through accept to
 * StoreAccountTemplateMessage.Handler. Every constructor argument and setter value goes to
 * Assert.notNull first. The no-argument constructor leaves both fields null until they are set.
 * toString combines two class-level text pieces with the values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;

public class StoreAccountTemplateMessage implements Message<StoreAccountTemplateMessage.Handler> {

	private String domainName;
	private AccountTemplate template;

	public StoreAccountTemplateMessage(String domainName, AccountTemplate template) {
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(template);
		this.template = template;
	}

	/**
	 * The fields stay null until setDomainName and setTemplate run, so the getters can return
	 * null.
	 */
	public StoreAccountTemplateMessage() {
	}

	public void accept(Handler handler, ManagementConnection connection) {
		handler.handle(this, connection);
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	public AccountTemplate getTemplate() {
		return template;
	}

	public void setTemplate(AccountTemplate template) {
		Assert.notNull(template);
		this.template = template;
	}

	@Override
	public String toString() {
        // The order is literals[0], the quoted domain name, literals[1], the template and a
        // closing brace; a null template prints as null.
        return literals[0] + "" + domainName + '\'' + literals[1] + "" + template + '}';
    }

	private static final String[] literals = {
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), };

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            // Input shorter than two chars gets its first char XORed with '4'.
            chars[0] ^= '4';
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-byte key
    private static String decodeChars(char[] chars) {
        int size = chars.length;
        // This is the same array as the argument, so decoding overwrites the caller's chars.
        char[] reference = chars;
        for (int index = 0; index < size; index++) {
            char origin = reference[index];
            int key;
            // Index 3 selects key 72, and index 8 wraps to 8 % 5 = 3 and reuses it.
            switch (index % 5) {
            case 0: {
                key = 124;
                break;
            }
            case 1: {
                key = 89;
                break;
            }
            case 2: {
                key = 85;
                break;
            }
            case 3: {
                key = 72;
                break;
            }
            default: {
                key = 52;
                break;
            }
            }
            reference[index] = (char) (origin ^ key);
        }
        String str = new String(reference);
        return str.intern();
    }

    /**
     * Receivers get the concrete StoreAccountTemplateMessage from accept.
     */
    public static interface Handler extends Message.HandlerBase {

		void handle(StoreAccountTemplateMessage storeAccountTemplateMessage, ManagementConnection connection);

	}

}
