/*
 * Request message for deleting one or more themes: keys holds the request parameter listing theme
 * names and the message name, and the class routes itself to the Validator and a
 * DeleteThemeMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteThemeMsg extends BaseThemeMsg {

    private static final String[] keys = {
        decodeString (toXorChars ("")),
        decodeString (toXorChars (""))
    };

    public DeleteThemeMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return keys[1];
    }

    @Override
    protected void validate(Validator validator) {
        validator.validate(this, responseContext.getResult());
    }

    public String[] getThemeNames() {
        // Reads every value of the multi-valued parameter keys[0], with an empty array as the
        // fallback when it is absent.
        return requestContext.getParameters(keys[0], new String[0]);
    }

    /**
     * Handler does not extend EventHandler, so the object passed must implement both types or the
     * cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler {

        public void handle(DeleteThemeMsg msg);

    }

	// Restores the XOR-masked string constants.
	private static char[] toXorChars (String s) {
		char[] chars = s.toCharArray ();
		if (chars.length < 2)
			chars [0] ^= 0x7b;
		return chars;
	}

	private static String decodeString (char[] chars) {
		for (int i = 0, l = chars.length; i < l; ++i) {
			switch (i % 5) {
			case 0:
				chars [i] ^= 119;
				break;
			case 1:
				chars [i] ^= 43;
				break;
			case 2:
				chars [i] ^= 102;
				break;
			case 3:
				chars [i] ^= 35;
				break;
			default:
				chars [i] ^= 123;
				break;
			}
		}
		return new String (chars).intern ();
	}
}
