/*
 * Represents a key-file upload submitted from the keystore web form. It reads the chosen file
 * format from a request parameter and takes the uploaded file from a multipart request. When
 * dispatched, it routes itself to a KeystoreEventHandler through accept. During processing it
 * hands itself to the validator's public-key import check.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;

public class KeyFileUploadRequest extends KeystoreEvent<KeystoreFormValidator<KeyFileUploadRequest>> implements KeyFormEvent {
	private static final String[] labels;

	static {
		final String[] temp = new String[3];
		temp[2] = decodeString(decodeChars(""));
		temp[1] = decodeString(decodeChars(""));
		temp[0] = decodeString(decodeChars(""));
		labels = temp;
	}

	public KeyFileUploadRequest(RequestContext requestContext, ResponseContext responseContext) {
		super(requestContext, responseContext);
	}

	@Override
	public String getName() {
		return labels[1];
	}

	@Override
	public String getParametersString() {
		return "";
	}

	public String getValue() {
		return requestContext.getParameter("", "");
	}

	public KeyFormat2 getFileFormat() {
		// Returns null when the format parameter is absent, because null is the fallback passed
		// in.
		return requestContext.getParameterEnum(labels[2], KeyFormat2.class, null);
	}

	/**
	 * Only a multipart request can carry the file, so any other request type yields null.
	 */
	public MultipartFile getUploadedFile() {
		final HttpServletRequest request = requestContext.getRequest();
		if (request instanceof MultipartHttpServletRequest)
			return ((MultipartHttpServletRequest) request).getFile(labels[0]);
		return null;
	}

	/**
	 * The handler must be a KeystoreEventHandler; any other EventHandler type fails the cast with
	 * ClassCastException.
	 */
	@Override
	protected void accept(EventHandler eventHandler) {
		((KeystoreEventHandler) eventHandler).handle(this);
	}

	@Override
	protected void process(KeystoreFormValidator<KeyFileUploadRequest> validator, ResponseResult result) {
		// Validation of this event is always the public-key import check, whatever the form data
		// holds.
		validator.validatePublicKeyImport(this, result);
	}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2) chars[0] ^= 0x36;
		return chars;
	}

	private static String decodeString(char[] chars) {
		char[] temp = chars;

		// Each char is XORed in place with a mask chosen by its index modulo 5.
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch(i % 5) {
				case 0:
					temp[i] ^= 0x7f;
					break;
				case 1:
					temp[i] ^= 0xb;
					break;
				case 2:
					temp[i] ^= 0x17;
					break;
				case 3:
					temp[i] ^= 0x6f;
					break;
				default:
					temp[i] ^= 0x36;
					break;
			}
		}

		return new String(temp).intern();
	}
}
