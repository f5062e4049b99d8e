/*
 * Common base for the address book messages. It builds a ContactVO from request parameters and
 * routes dispatch to a typed handler. The generic accept(EventHandler) does an unchecked cast to H
 * and calls the abstract typed accept that each subclass implements with its own Handler
 * interface, so a handler bound for a subclass must implement that subclass's Handler. Subclasses
 * also supply validate, which takes a Validator.
 */
package com.elrorio.inet.mft.transport.web.accounts.addressbook;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

abstract class BaseContactMsg<H extends BaseContactMsg.HandlerBase> extends WebMsg {

	private static final String[] labels = {
		/*  0 */ decodeLabelString(encodeLabelChars("")),
		/*  1 */ decodeLabelString(encodeLabelChars("")),
		/*  2 */ decodeLabelString(encodeLabelChars("")),
		/*  3 */ decodeLabelString(encodeLabelChars("")),
		/*  4 */ decodeLabelString(encodeLabelChars("")),
		/*  5 */ decodeLabelString(encodeLabelChars(""))
	};

	protected BaseContactMsg(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	public String getParametersString() {
		// Builds a new value object from the current request on each call, so the text reflects
		// any subclass override of getContactVO, such as AddContactInlineMsg forcing the contact
		// private.
		return labels[5] + getContactVO();
	}

	/**
	 * The public flag is parsed with Boolean.valueOf, so only a case-insensitive "true" makes the
	 * contact public, and a missing parameter gives false. For example, public=true together with
	 * an owner ends with a null owner, while an absent public parameter keeps the submitted owner.
	 */
	public ContactVO getContactVO() {
		ContactVO vo = new ContactVO();
		vo.setName(requestContext.getParameter(labels[4]));
		vo.setEmailAddress(requestContext.getParameter(labels[1]));
		vo.setCompany(requestContext.getParameter(labels[3]));
		vo.setOwner(requestContext.getParameter(labels[2], null));
		vo.setPublic(Boolean.valueOf(requestContext.getParameter(labels[0])));
		if (vo.isPublic()) {
			vo.setOwner(null);
		}
		return vo;
	}

	/**
	 * Marker interface that every subclass Handler extends; it bounds H.
	 */
	interface HandlerBase extends EventHandler { }

	/**
	 * The cast is unchecked, so a handler of the wrong type raises a ClassCastException during
	 * dispatch rather than at compile time.
	 */
	protected void accept(EventHandler handler) {
		accept((H) handler);
	}

	protected abstract void accept(H handler);

	/**
	 * Each implementation decides where errors are recorded; the subclasses here write them to the
	 * response context's result.
	 */
	protected abstract void validate(Validator validator);

	private static char[] encodeLabelChars(String label) {
		char[] chars = label.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 125;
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
				return 53;
			case 1:
				return 66;
			case 2:
				return 94;
			case 3:
				return 44;
			default:
				return 125;
		}
	 }
}
