/*
 * Carries a domain name and a search name, and hands itself to the matching Handler through
 * accept, so the receiver gets the concrete type without a cast. The fields are set either by the
 * two-argument constructor or by the no-argument constructor followed by the setters. Both paths
 * pass each value to Assert.notNull before storing it.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StartLogSearchMessage implements Message<StartLogSearchMessage.Handler> {

	private String domainName;
	private String searchName;

	public StartLogSearchMessage(String domainName, String searchName) {
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(searchName);
		this.searchName = searchName;
	}

	/**
	 * Leaves both fields null until the setters run.
	 */
	public StartLogSearchMessage() {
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

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		Assert.notNull(searchName);
		this.searchName = searchName;
	}

	@Override
	public String toString() {
        // literals[1] comes before the domain name and literals[0] before the search name; each
        // value is closed by a single quote and the whole text by a brace.
        return "" + literals[1] + "" + domainName + '\'' + literals[0] + "" + searchName + '\'' + '}';
    }

	private static final String[] literals = {
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), };

    /**
     * Input shorter than two chars has its first char XORed with 'e'; longer input is returned as
     * the unchanged toCharArray copy.
     */
    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'e';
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
            // The key cycles with the index modulo 5: index 7 gives 7 % 5 = 2, so key 102.
            switch (index % 5) {
            case 0: {
                key = 61;
                break;
            }
            case 1: {
                key = 84;
                break;
            }
            case 2: {
                key = 102;
                break;
            }
            case 3: {
                key = 35;
                break;
            }
            default: {
                key = 101;
                break;
            }
            }
            reference[index] = (char) (origin ^ key);
        }
        String str = new String(reference);
        // Interning returns the pooled instance, so equal results share one object.
        return str.intern();
    }

    public static interface Handler extends Message.HandlerBase {

		void handle(StartLogSearchMessage message, ManagementConnection connection);

	}

}
