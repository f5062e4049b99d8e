/*
 * Request message for adding an entry to a virtual path. It exposes the rule, access and enabled
 * values read from the request context and takes part in the base class's two-way dispatch:
 * validate passes this typed message to a VirtualPathValidator, and accept passes it to a Handler.
 * The message name and parameter names come from a static string table built once when the class
 * loads.
 */
package com.elrorio.inet.mft.transport.web.accounts.users;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class AddDlpEntryMsg extends BaseVirtualPathMsg<VirtualPathValidator<? extends AddDlpEntryMsg>> {

    /**
     * Entries are built at class load by running xorChars then decodeString; getters refer to them
     * by fixed index (0 name, 1 access, 2 enabled, 3 rule), so reordering the table silently
     * changes which parameter each getter reads.
     */
    private static final String[] stringTable = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };
    
    public AddDlpEntryMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return stringTable[0];
    }

    public String getRule() {
        // A missing rule parameter gives an empty string rather than null, as does getAccess
        // below.
        return requestContext.getParameter(stringTable[3], "");
    }

    public String getAccess() {
        return requestContext.getParameter(stringTable[1], "");
    }

    public boolean isEnabled() {
        return requestContext.getParameterBoolean(stringTable[2]);
    }

    @Override
    protected void validate(VirtualPathValidator<? extends AddDlpEntryMsg> virtualPathValidator, ResponseResult responseResult) {
        // Passes this, so the validator receives the concrete message type rather than the base
        // class.
        virtualPathValidator.validate(this, responseResult);
    }

    /**
     * Handler here does not extend EventHandler, so the object given must implement both types or
     * the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler {

        void handle(AddDlpEntryMsg msg);
    }
    
	/**
	 * Flips the first character with a single constant only when the array is shorter than two
	 * characters; any longer array is returned unchanged for decodeString to process.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 75;
		}
		return chars;
	}

	// XOR-decodes a string table entry with a five-byte repeating key
	private static String decodeString(char[] chars) {
		// The array is changed in place: index i takes the key chosen by i % 5, so indexes 0, 5
		// and 10 share a key, and index 7 uses the third key. Interning makes equal results share
		// one String instance.
		int len = chars.length;
		for (int i = 0; len > i; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 65;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 75;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return (new String(chars)).intern();
	}
}
