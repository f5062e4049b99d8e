/*
 * Carries a WebServiceDescriptor over a management connection to a Handler through accept. The
 * three-argument constructor builds the descriptor from a WebConfiguration, per-field
 * TaggedProperties and sample content bytes, then delegates to the descriptor constructor. That
 * constructor, like setDescriptor, rejects a null descriptor. The no-arg constructor leaves the
 * descriptor null until set. toString prefixes the descriptor with a static string built at class
 * load.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.WebServiceDescriptor;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

public class WebServiceConfigurationMessage implements Message<WebServiceConfigurationMessage.Handler> {

	/**
	 * Null only after the no-arg constructor, and otherwise guarded by Assert.notNull.
	 */
	private WebServiceDescriptor descriptor;

	private static final String toStringPrefix = xorDecode(toXorChars(""));

	/**
	 * Delegating through this(...) applies the same non-null check to the descriptor this
	 * constructor creates.
	 */
	public WebServiceConfigurationMessage(WebConfiguration serviceConfiguration, TaggedProperties[] requestFieldConfigurations, byte[] sampleContent) {
		this(new WebServiceDescriptor(serviceConfiguration, requestFieldConfigurations, sampleContent));
	}

	public WebServiceConfigurationMessage(WebServiceDescriptor descriptor) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	public WebServiceConfigurationMessage() {

	}

	/**
	 * Double dispatch into the handler's method for configuration messages.
	 */
	@Override
	public void accept(Handler handler, ManagementConnection connection) {
		handler.handle(this, connection);
	}

	public WebServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(WebServiceDescriptor descriptor) {
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
		// A descriptor that was never set is rendered as "null".
		return toStringPrefix + descriptor + '}';
	}


    /**
     * Returns a fresh array from toCharArray for in-place decoding.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // single characters get an extra XOR mask
        if (chars.length < 2) {
            chars[0] ^= 0x44;
        }
        return chars;
    }


    /**
     * XORs each char with a key cycled by index modulo 5. For example, index 1 uses 123 and index
     * 4 uses 68. Returns the interned string.
     */
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 18 : i % 5 == 1 ? 123 : i % 5 == 2 ? 16 : i % 5 == 3 ? 5 : 68));
        }
        return new String(chars).intern();
    }

	/**
	 * Receives the configuration message together with the connection it arrived on.
	 */
	public interface Handler extends HandlerBase {

		void handle(WebServiceConfigurationMessage configurationMessage, ManagementConnection connection);

	}

}
