/*
 * Carries a ServiceDescriptor to a ValidationRequestHandler and, like AccountRequest3, returns the
 * handler's own boolean from accept. The descriptor is checked and set in the constructor and has
 * no setter. onNotHandled throws RequestNotHandledException. toString prints one decoded label,
 * then the descriptor and a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceDescriptorRequest2 implements Request<ValidationRequestHandler> {

	/**
	 * Not final, yet nothing in this class reassigns it after the constructor.
	 */
	private ServiceDescriptor descriptor;

	private static final String str = decode(toChars(""));

	public ServiceDescriptorRequest2(ServiceDescriptor descriptor) {
		Assert.notNull(descriptor);

		this.descriptor = descriptor;
	}

	public boolean accept(ValidationRequestHandler handler, EventContext context) throws RequestException {
		return handler.handle(this, context);
	}

	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public String toString() {
		return str + descriptor + '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			// A one-char input gets an extra XOR with 0x6d before decode.
			chars[0] ^= 0x6d;
		}
		return chars;
	}

	// decodes the encoded string constant
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 59;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 68;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
