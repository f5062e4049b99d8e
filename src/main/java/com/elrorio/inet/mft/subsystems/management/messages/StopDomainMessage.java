/*
 * Carries one domain name and dispatches itself to StopDomainMessage.Handler through accept. The
 * name comes from the one-argument constructor, or from setDomainName after the no-argument
 * constructor; both check it with Assert.notNull. toString puts a single class-level text piece
 * before the name.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StopDomainMessage implements Message<StopDomainMessage.Handler> {

	private String domainName;

	public StopDomainMessage(String domainName) {
		Assert.notNull(domainName);
		this.domainName = domainName;
	}

	/**
	 * domainName stays null until setDomainName is called.
	 */
	public StopDomainMessage() {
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

	@Override
	public String toString() {
        // literals is a single String here, not an array, so it is concatenated whole before the
        // quoted name and the closing brace.
        return "" + literals + "" + domainName + '\'' + '}';
    }

	private static final String literals = decodeChars(prepareChars(""));

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            // For input shorter than two chars, the first char is XORed with '%' before
            // decodeChars runs.
            chars[0] ^= '%';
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
            // Index 9 gives 9 % 5 = 4, which falls to the default case and key 37.
            switch (index % 5) {
            case 0: {
                key = 94;
                break;
            }
            case 1: {
                key = 27;
                break;
            }
            case 2: {
                key = 35;
                break;
            }
            case 3: {
                key = 112;
                break;
            }
            default: {
                key = 37;
                break;
            }
            }
            reference[index] = (char) (origin ^ key);
        }
        String str = new String(reference);
        return str.intern();
    }

    /**
     * accept calls handle with this message and the connection it received.
     */
    public static interface Handler extends Message.HandlerBase {

		void handle(StopDomainMessage message, ManagementConnection connection);

	}

}
