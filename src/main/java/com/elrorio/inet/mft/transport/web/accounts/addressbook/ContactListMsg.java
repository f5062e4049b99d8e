/*
 * Message for listing contacts. It gets parameter parsing and generic dispatch from BaseContactMsg
 * and routes to its own Handler interface.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class ContactListMsg extends BaseContactMsg<ContactListMsg.Handler> {

	private static final String messageName = decodeLabelString(encodeLabelChars(""));

	public ContactListMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	public String getName() {
		return messageName;
	}

	/**
	 * Called from BaseContactMsg's generic accept; a handler of another type fails the cast there.
	 */
	protected void accept(ContactListMsg.Handler handler) {
		handler.handle(this);
	}

	/**
	 * Errors are written to the response context's result.
	 */
	protected void validate(Validator validator) {
		validator.validate(this, responseContext.getResult());
	}

	/**
	 * A handler must implement this interface to receive ContactListMsg after being bound for it.
	 */
	public interface Handler extends BaseContactMsg.HandlerBase {

		void handle(ContactListMsg msg);

	}

	private static char[] encodeLabelChars(String label) {
		char[] chars = label.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 123;
		}
		return chars;
	 }

	 private static String decodeLabelString(char[] encodedLabel) {
		 for (int i = 0, b = encodedLabel.length; i < b; i++) {
			 encodedLabel[i] ^= decodeMask(i % 5);
		 }
		 return new String(encodedLabel).intern();
	 }

	 private static int decodeMask(int mod) {
		 switch (mod) {
			case 0:
				return 54;
			case 1:
				return 33;
			case 2:
				return 36;
			case 3:
				return 55;
			default:
				return 123;
		}
	 }
}
