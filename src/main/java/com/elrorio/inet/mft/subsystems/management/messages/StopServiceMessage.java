/*
 * Carries a domain name and a ServiceDescriptor, and dispatches itself to
 * StopServiceMessage.Handler through accept. The setters pass every value to Assert.notNull, and
 * the no-argument constructor leaves both fields null until they run. toString joins two
 * class-level text pieces with the field values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StopServiceMessage implements Message<StopServiceMessage.Handler> {

	private String domainName;
	private ServiceDescriptor descriptor;

	/**
	 * domainName is checked, but descriptor is stored without a check here, while setDescriptor
	 * passes it to Assert.notNull.
	 */
	public StopServiceMessage(String domainName, ServiceDescriptor descriptor) {
		Assert.notNull(domainName);
		this.domainName = domainName;
		this.descriptor = descriptor;
	}

	public StopServiceMessage() {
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

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(ServiceDescriptor descriptor) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
        // Concatenation turns a null descriptor into the text null rather than failing.
        return literals[1] + "" + domainName + '\'' + literals[0] + "" + descriptor + '}';
    }

	private static final String[] literals = {
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), };

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            // Input shorter than two chars has its first char XORed with 'S'.
            chars[0] ^= 'S';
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
            // Index 1 gives key 112, and index 6 wraps to 6 % 5 = 1 and the same key.
            switch (index % 5) {
            case 0: {
                key = 69;
                break;
            }
            case 1: {
                key = 112;
                break;
            }
            case 2: {
                key = 113;
                break;
            }
            case 3: {
                key = 101;
                break;
            }
            default: {
                key = 83;
                break;
            }
            }
            reference[index] = (char) (origin ^ key);
        }
        String str = new String(reference);
        // intern makes equal decoded strings one pooled object.
        return str.intern();
    }

    /**
     * Each implementer gets the concrete StopServiceMessage from accept, without a cast.
     */
    public static interface Handler extends Message.HandlerBase {

		void handle(StopServiceMessage message, ManagementConnection connection);

	}

}
