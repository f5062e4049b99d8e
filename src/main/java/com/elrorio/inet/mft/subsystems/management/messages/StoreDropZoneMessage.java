/*
 * Carries a domain name and a DropZoneDescriptor, and dispatches itself through accept to
 * StoreDropZoneMessage.Handler. The constructor and the setters pass every value to Assert.notNull
 * before storing it. The no-argument constructor leaves both fields null for the setters. toString
 * joins two class-level text pieces with the values.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.DropZoneDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class StoreDropZoneMessage implements Message<StoreDropZoneMessage.Handler> {

	private String domainName;
	private DropZoneDescriptor dropZone;

	/**
	 * domainName is checked and stored before dropZone is checked.
	 */
	public StoreDropZoneMessage(String domainName, DropZoneDescriptor dropZone) {
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(dropZone);
		this.dropZone = dropZone;
	}

	public StoreDropZoneMessage() {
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

	public DropZoneDescriptor getDropZone() {
		return dropZone;
	}

	public void setDropZone(DropZoneDescriptor dropZone) {
		Assert.notNull(dropZone);
		this.dropZone = dropZone;
	}

	@Override
	public String toString() {
        // literals[1] comes first, then the quoted domain name, literals[0], the drop zone and a
        // closing brace.
        return literals[1] + "" + domainName + '\'' + literals[0] + "" + dropZone + '}';
    }

	private static final String[] literals = {
            decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), };

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            // Input shorter than two chars has its first char XORed with '-'.
            chars[0] ^= '-';
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a five-byte key
    private static String decodeChars(char[] chars) {
        // The loop visits every position, so an array of length n yields a string of length n.
        int size = chars.length;
        char[] reference = chars;
        for (int index = 0; index < size; index++) {
            char origin = reference[index];
            int key;
            // Index 2 selects key 98, and index 9 gives 9 % 5 = 4, the default case, with key 45.
            switch (index % 5) {
            case 0: {
                key = 6;
                break;
            }
            case 1: {
                key = 13;
                break;
            }
            case 2: {
                key = 98;
                break;
            }
            case 3: {
                key = 10;
                break;
            }
            default: {
                key = 45;
                break;
            }
            }
            reference[index] = (char) (origin ^ key);
        }
        String str = new String(reference);
        return str.intern();
    }

    /**
     * Receivers get the concrete StoreDropZoneMessage from accept without a cast.
     */
    public static interface Handler extends Message.HandlerBase {

		void handle(StoreDropZoneMessage storeDropZoneMessage, ManagementConnection connection);

	}

}
