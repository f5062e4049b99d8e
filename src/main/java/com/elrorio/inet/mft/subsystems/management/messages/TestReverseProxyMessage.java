/*
 * Carries a ResourceDescriptor over a management connection and hands it, with that connection, to
 * a Handler through accept. The no-arg constructor leaves the descriptor null. The other
 * constructor and setDescriptor refuse null through Assert.notNull. toString prefixes the
 * descriptor with a static string built once at class load and ends with a closing brace.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public class TestReverseProxyMessage implements Message<TestReverseProxyMessage.Handler> {

	/**
	 * Null only when built by the no-arg constructor and not yet set.
	 */
	private ResourceDescriptor descriptor;

	private static final String toStringPrefix = xorDecode(toXorChars(""));

	public TestReverseProxyMessage(ResourceDescriptor descriptor) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public TestReverseProxyMessage() {

	}

	/**
	 * Double dispatch: the handler's overload for this concrete type runs, with the connection
	 * passed through unchanged.
	 */
	@Override
	public void accept(Handler handler, ManagementConnection connection) {
		handler.handle(this, connection);
	}

	public ResourceDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(ResourceDescriptor descriptor) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
		// A descriptor that is still null is rendered as "null" by string concatenation.
		return toStringPrefix + descriptor + '}';
	}


    /**
     * Works on a new array from toCharArray, so the argument string is left unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // single characters get an extra XOR mask
        if (chars.length < 2) {
            chars[0] ^= 0x58;
        }
        return chars;
    }


    /**
     * XORs in place with a key that cycles by index modulo 5. Index 4 and index 2 both use 88, and
     * index 5 wraps back to 3. Returns the interned result.
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 3 : i % 5 == 1 ? 51 : i % 5 == 2 ? 88 : i % 5 == 3 ? 1 : 88));
        }
        return new String(chars).intern();
    }

	public interface Handler extends HandlerBase {

		void handle(TestReverseProxyMessage message, ManagementConnection connection);

	}

}
