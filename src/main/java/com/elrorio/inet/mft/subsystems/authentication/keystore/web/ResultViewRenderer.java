/*
 * Renders the outcome of a keystore form event. It validates the event when it is a submission of
 * the configured form, lets an optional result handler act on a successful validation, then
 * renders the success or failure view. It is configured through chained setters before render is
 * called. The form name, views and handler are all fields that render reads.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;

class ResultViewRenderer<M extends KeystoreEvent> {
	final KeystoreAccountHandler accountHandler;
	private View successView;
	private View failureView;
	private String formName;
	private FormResultHandler<M> resultHandler;
	private static final String labels = decodeString(decodeChars(""));

	ResultViewRenderer(KeystoreAccountHandler accountHandler) {
		this.accountHandler = accountHandler;
	}

	ResultViewRenderer<M> setSuccessView(View view) {
		this.successView = view;
		return this;
	}

	ResultViewRenderer<M> setErrorView(View view) {
		this.failureView = view;
		return this;
	}

	/**
	 * The argument is kept as formName, which isFormRequest passes to the account handler to
	 * recognize a submission of this form.
	 */
	ResultViewRenderer<M> setSuccessMessage(String formName) {
		this.formName = formName;
		return this;
	}

	ResultViewRenderer<M> setCommand(FormResultHandler<M> resultHandler) {
		this.resultHandler = resultHandler;
		return this;
	}

	public final void render(M message, ViewHelper viewHelper) {
		final ResponseResult result = message.getResult();
		// The result handler runs only when the event is a submission of this form and validate
		// returns true; any other request skips validation entirely.
		if (isFormRequest(message) && message.validate(new KeystoreFormValidator(viewHelper)))
			onResult(message, viewHelper, result);
		// A request that is not a submission of this form always gets failureView, even if its
		// result reports success.
		final View view = isFormRequest(message) && result.isSuccess() ? successView : failureView;
		prepareView(view, message, viewHelper);
		view.render(message.getRequest(), message.getResponse());
	}

	protected void onResult(M message, ViewHelper viewHelper, ResponseResult result) {
		if (null != resultHandler)
			resultHandler.handle(message, viewHelper, result);
	}

	protected void prepareView(final View view, final M message, final ViewHelper viewHelper) {
		view.addObject(message.getResult());
		// Exposes the ViewHelper to the view under the labels key so templates can reach its lists
		// and challenge methods.
		view.addObject(labels, viewHelper);
	}

	private boolean isFormRequest(final M message) {
		return accountHandler.isFormSubmission(formName, message);
	}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2) chars[0] ^= 0x3d;
		return chars;
	}

	private static String decodeString(char[] chars) {
		char[] temp = chars;

		// Each char is XORed in place with a mask chosen by its index modulo 5.
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch (i % 5) {
				case 0:
					temp[i] ^= 0x41;
					break;
				case 1:
					temp[i] ^= 0x11;
					break;
				case 2:
					temp[i] ^= 0x2e;
					break;
				case 3:
					temp[i] ^= 0x20;
					break;
				default:
					temp[i] ^= 0x3d;
					break;
			}
		}

		return new String(temp).intern();
	}
}
