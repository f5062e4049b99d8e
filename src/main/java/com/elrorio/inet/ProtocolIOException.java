/*
 * IOException variants that attach a cause through initCause, with or without a message.
 */
package com.elrorio.inet;

import java.io.IOException;

public class ProtocolIOException extends IOException {

	public ProtocolIOException() {
		super();
	}

    public ProtocolIOException(String message) {
		super(message);
	}

    public ProtocolIOException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public ProtocolIOException(Throwable cause) {
        // With only a cause, getMessage stays null instead of taking the cause's text.
        initCause(cause);
    }

}
