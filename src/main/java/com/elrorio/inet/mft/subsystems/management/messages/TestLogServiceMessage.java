/*
 * Carries a ServiceDescriptor over a management connection and passes it to the Handler written
 * for this message type. accept does double dispatch: it calls handler.handle with this message
 * and the same connection. The descriptor is null after the no-arg constructor until setDescriptor
 * runs, while the other constructor and the setter reject null. toString joins a prefix built once
 * at class load with the descriptor and a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class TestLogServiceMessage implements Message<TestLogServiceMessage.Handler> {

	/**
	 * Null only after the no-arg constructor, because every other write goes through
	 * Assert.notNull.
	 */
	private ServiceDescriptor descriptor;

	private static final String toStringPrefix = xorDecode(toXorChars(""));

	public TestLogServiceMessage(ServiceDescriptor descriptor) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public TestLogServiceMessage() {

	}

	/**
	 * The handler's typed handle method receives the message, so callers need only the generic
	 * Message type.
	 */
	@Override
	public void accept(Handler handler, ManagementConnection connection) {
		handler.handle(this, connection);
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
		// If the no-arg constructor was used and no setter called, concatenation renders the
		// descriptor as "null".
		return toStringPrefix + descriptor + '}';
	}


    /**
     * toCharArray returns a fresh array, which xorDecode then changes in place.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // single characters get an extra XOR mask
        if (chars.length < 2) {
            chars[0] ^= 0xF;
        }
        return chars;
    }


    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, so the keys repeat
     * every five chars. For example, index 7 gives 7 % 5 = 2 and uses 102. Interning makes equal
     * results share one String instance.
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 26 : i % 5 == 1 ? 85 : i % 5 == 2 ? 102 : i % 5 == 3 ? 76 : 15));
        }
        return new String(chars).intern();
    }

	/**
	 * Receives TestLogServiceMessage, with the connection that accept was given.
	 */
	public interface Handler extends HandlerBase {

		void handle(TestLogServiceMessage message, ManagementConnection connection);

	}

}
