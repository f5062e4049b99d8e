/*
 * Message for adding a contact. It takes the contact value object from BaseContactMsg unchanged,
 * so a public request produces a public contact with no owner, and it dispatches to its own
 * Handler interface.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class AddContactMsg extends BaseContactMsg<AddContactMsg.Handler> {

	private static final String messageName = decodeLabelString(encodeLabelChars(""));

	public AddContactMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	public String getName() {
		return messageName;
	}

	/**
	 * Called from BaseContactMsg's generic accept; a handler of another type fails the cast there.
	 */
	protected void accept(AddContactMsg.Handler handler) {
		handler.handle(this);
	}

	/**
	 * Errors are written to the response context's result.
	 */
	protected void validate(Validator validator) {
		validator.validate(this, responseContext.getResult());
	}

	/**
	 * A handler must implement this interface to receive AddContactMsg after being bound for it.
	 */
	public interface Handler extends BaseContactMsg.HandlerBase {

		void handle(AddContactMsg msg);

	}

	private static char[] encodeLabelChars(String label) {
		char[] chars = label.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 87;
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
				return 72;
			case 1:
				return 66;
			case 2:
				return 17;
			case 3:
				return 109;
			default:
				return 0x57;
		}
	 }
}
