/*
 * Carries a domain name and an Account, and dispatches itself through accept to
 * StoreAccountMessage.Handler. Both the constructor and the setters pass each value to
 * Assert.notNull before storing it. The no-argument constructor leaves the fields null for the
 * setters. toString builds its text from two class-level pieces, computed once at load, and the
 * field values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

public class StoreAccountMessage implements Message<StoreAccountMessage.Handler> {

	private String domainName;
	private Account account;

	/**
	 * The checks run in argument order: domainName first, then account.
	 */
	public StoreAccountMessage(String domainName, Account account) {
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(account);
		this.account = account;
	}

	public StoreAccountMessage() {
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

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		Assert.notNull(account);
		this.account = account;
	}

	@Override
	public String toString() {
        // The order is literals[0], the quoted domain name, literals[1], the account and a closing
        // brace.
        return literals[0] + "" + domainName + '\'' + literals[1] + "" + account + '}';
    }

	private static final String[] literals = {
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), };

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        // Input shorter than two chars has its first char XORed with 'f'.
        if (chars.length < 2) {
            chars[0] ^= 'f';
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
            // Index 2 yields key 72, and index 10 wraps to 10 % 5 = 0 and key 51.
            switch (index % 5) {
            case 0: {
                key = 51;
                break;
            }
            case 1: {
                key = 104;
                break;
            }
            case 2: {
                key = 72;
                break;
            }
            case 3: {
                key = 22;
                break;
            }
            default: {
                key = 102;
                break;
            }
            }
            // XOR of a char with a key below 128 stays within char range, so the cast loses
            // nothing.
            reference[index] = (char) (origin ^ key);
        }
        String str = new String(reference);
        return str.intern();
    }

    /**
     * accept calls handle with this message and the connection it was given.
     */
    public static interface Handler extends Message.HandlerBase {

		void handle(StoreAccountMessage storeAccountMessage, ManagementConnection connection);

	}

}
