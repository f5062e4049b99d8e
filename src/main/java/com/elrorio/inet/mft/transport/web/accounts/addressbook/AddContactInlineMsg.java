/*
 * Message for adding a contact inline. It reuses BaseContactMsg for parameter parsing and
 * dispatch, and overrides getContactVO so that the resulting contact is always private.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

public class AddContactInlineMsg extends BaseContactMsg<AddContactInlineMsg.Handler> {

	private static final String messageName = decodeLabelString(encodeLabelChars(""));

	public AddContactInlineMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	/**
	 * The public flag is cleared after the base has applied its rule. If the request asked for a
	 * public contact, the base has already removed the owner, so the result is a private contact
	 * with no owner; otherwise the submitted owner is kept.
	 */
	public ContactVO getContactVO() {
		ContactVO contactVO = super.getContactVO();
		contactVO.setPublic(false);
		return contactVO;
	}

	public String getName() {
		return messageName;
	}

	/**
	 * Reached through BaseContactMsg's generic accept after its unchecked cast to this Handler.
	 */
	protected void accept(AddContactInlineMsg.Handler handler) {
		handler.handle(this);
	}

	/**
	 * Errors are written to the response context's result rather than to a result supplied by the
	 * caller.
	 */
	protected void validate(Validator validator) {
		validator.validate(this, responseContext.getResult());
	}

	public interface Handler extends BaseContactMsg.HandlerBase {

		void handle(AddContactInlineMsg msg);

	}

	private static char[] encodeLabelChars(String label) {
		char[] chars = label.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 59;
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
				return 0x2c;
			case 1:
				return 0x1d;
			case 2:
				return 111;
			case 3:
				return 80;
			default:
				return 0x3b;
		}
	 }
}
