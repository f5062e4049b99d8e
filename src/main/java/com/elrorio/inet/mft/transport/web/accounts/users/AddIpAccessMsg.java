/*
 * Request message for adding an IP access rule to a user. It reads a mask, an allowed flag and a
 * reason from the request context and builds a formatted summary of all three for
 * getParametersString. validate and accept hand this typed message to an IpAccessValidator and to
 * a Handler respectively. The message name, format pattern and parameter names all come from a
 * static table that uses the same build scheme as the other messages but different key values.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class AddIpAccessMsg extends BaseUserMsg<IpAccessValidator<? extends AddIpAccessMsg>> {

    /**
     * Indexes are fixed by the getters: 0 name, 1 format pattern, 2 mask, 3 allowed parameter, 4
     * the value meaning allowed, 5 reason.
     */
    private static final String[] stringTable = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };
    
    public AddIpAccessMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return stringTable[0];
    }

    @Override
    public String getParametersString() {
        // The pattern at entry 1 receives three arguments in the order mask, allowed, reason, so
        // its format specifiers must take them in that order.
        return String.format(stringTable[1], getMask(), isAllowed(), getReason());
    }

    public String getMask() {
        return requestContext.getParameter(stringTable[2], "");
    }

    public String getReason() {
        return requestContext.getParameter(stringTable[5], "");
    }

    public boolean isAllowed() {
        // Allowed is true only when the parameter equals entry 4 exactly; an absent parameter
        // defaults to null, and because equals is called on the table entry, that gives false
        // instead of a NullPointerException.
        return stringTable[4].equals(requestContext.getParameter(stringTable[3], null));
    }

    @Override
    protected void validate(IpAccessValidator validator, ResponseResult result) {
        validator.validate(this, result);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    /**
     * Because Handler extends EventHandler, accept's cast needs only the one interface on the
     * handler object.
     */
    interface Handler extends EventHandler {

        void handle(AddIpAccessMsg msg);
    }
    
	/**
	 * Same scheme as the other messages with its own constant: only arrays shorter than two
	 * characters have their first character flipped.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 36;
		}
		return chars;
	}

	// XOR-decodes a string table entry with a five-byte repeating key
	private static String decodeString(char[] chars) {
		// Each character at index i is combined with the key chosen by i % 5, in place, before the
		// result is interned.
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 77;
					break;
				case 1:
					key = 17;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 36;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return (new String(chars)).intern();
	}
}
