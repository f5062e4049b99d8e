/*
 * Request message for editing a theme; on top of BaseThemeMsg it adds only a fixed name and double
 * dispatch to the Validator and to EditThemeMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.accounts.branding;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditThemeMsg extends BaseThemeMsg {

    private static final String name = decodeString (toXorChars (""));

    public EditThemeMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void validate(Validator validator) {
        // Passing this as EditThemeMsg picks the validator overload for edits.
        validator.validate(this, responseContext.getResult());
    }

    /**
     * Handler is a standalone interface, so the event handler given must also implement it or the
     * cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler {

        public void handle(EditThemeMsg msg);

    }

	// Restores the XOR-masked string constants.
	private static char[] toXorChars (String s) {
		char[] chars = s.toCharArray ();
		if (chars.length < 2)
			chars [0] ^= 0x4b;
		return chars;
	}

	/**
	 * Index i % 5 selects the XOR key, so index 5 wraps back to key 10.
	 */
	private static String decodeString (char[] chars) {
		for (int i = 0, l = chars.length; i < l; ++i) {
			switch (i % 5) {
			case 0:
				chars [i] ^= 10;
				break;
			case 1:
				chars [i] ^= 80;
				break;
			case 2:
				chars [i] ^= 4;
				break;
			case 3:
				chars [i] ^= 8;
				break;
			default:
				chars [i] ^= 75;
				break;
			}
		}
		return new String (chars).intern ();
	}
}
