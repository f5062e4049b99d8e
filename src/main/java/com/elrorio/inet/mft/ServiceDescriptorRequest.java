/*
 * Offers one non-null service descriptor to a ConnectRequestHandler through
 * handleServiceDescriptorRequest. accept returns false after the handler runs and onNotHandled is
 * empty, so nothing is thrown when no handler acts. toString puts a label, built once at class
 * load, before the descriptor and a closing brace.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class ServiceDescriptorRequest implements Request<ConnectRequestHandler> {
    private final ServiceDescriptor serviceDescriptor;

    public ServiceDescriptorRequest(final ServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;
    }

    public boolean accept(ConnectRequestHandler handler, EventContext context)
        throws RequestException {

        handler.handleServiceDescriptorRequest(this, context);
        return false;
    }

    public void onNotHandled()
        throws RequestException {
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public String toString() {
        // Output is the label, then the descriptor's own toString, then "}".
        return text+ serviceDescriptor +'}';
    }
	/**
	 * Static, so it is computed when the class initializes, before any toString call.
	 */
	private static final String text = ServiceDescriptorRequest.decodeString(ServiceDescriptorRequest.decodeChars(""));

	// Reverses the XOR masking of the label text.
	private static char[] decodeChars(final String value) {
		// Only arrays shorter than two characters are changed here; longer ones pass through
		// unchanged.
		final char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x60;
		}
		return chars;
	}

	/**
	 * Alters the array in place. The position modulo 5 picks one of five keys, so the pattern
	 * repeats every five characters.
	 */
	private static String decodeString(final char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 71;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 96;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
