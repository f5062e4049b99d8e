/*
 * Message for the manage-account request, carrying the request and response contexts through its
 * AccountMsg base. Its accept method casts the generic handler to the nested Handler interface and
 * calls back with itself, which is how ManageAccountHandler's overload is reached once that
 * handler is bound to this class. The validate method hands the message and a result to an
 * AccountValidator.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.accounts.validator.AccountValidator;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.util.event.EventHandler;

public class ManageAccountMsg extends AccountMsg<AccountValidator> {

	private static final String messageName = decodeToString(toXorChars(""));

	public ManageAccountMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	public String getName() {
		return messageName;
	}

	/**
	 * Always empty, unlike the contact messages, which append their contact value object.
	 */
	public String getParametersString() {
		return "";
	}

	/**
	 * A handler bound for this class that does not implement ManageAccountMsg.Handler fails here
	 * with a ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((ManageAccountMsg.Handler)handler).handle(this);
	}

	/**
	 * Errors go to the result passed in; ManageAccountHandler passes the message's own result.
	 */
	protected void validate(AccountValidator validator, ResponseResult result) {
		validator.validate(this, result);
	}

	/**
	 * Implemented by ManageAccountHandler, which binds itself for this message class.
	 */
	public interface Handler extends EventHandler {

		void handle(ManageAccountMsg msg);

	}

	 private static char[] toXorChars(String string) {
		 char[] chars = string.toCharArray();
		 if (chars.length < 2) {
			 chars[0] ^= 111;
		 }
		 return chars;
	 }

	 private static String decodeToString(char[] xoredChars) {
		 for (int i = 0, b = xoredChars.length; i < b; i++) {
			 xoredChars[i] ^= decodeMask(i % 5);
		 }
		 return new String(xoredChars).intern();
	 }

	 private static int decodeMask(int mod) {
		 switch (mod) {
			case 0:
				return 73;
			case 1:
				return 11;
			case 2:
				return 84;
			case 3:
				return 59;
			default:
				return 111;
		}
	 }
}
