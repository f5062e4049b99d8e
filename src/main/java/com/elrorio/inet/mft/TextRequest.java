/*
 * Carries text, set after construction through setText, to a TextRequestHandler. accept calls
 * handleTextRequest and returns true, and onNotHandled throws RequestNotHandledException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class TextRequest implements Request<TextRequestHandler> {

	/**
	 * Null until setText is called.
	 */
	private String text;
	
	@Override
	public boolean accept(TextRequestHandler handler, EventContext context) throws RequestException {
		handler.handleTextRequest(this, context);
		return true;
	}

	@Override
	public void onNotHandled() throws RequestException {
		throw new RequestNotHandledException(this);
	}

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		Assert.notNull(text);
		this.text = text;
	}

}
