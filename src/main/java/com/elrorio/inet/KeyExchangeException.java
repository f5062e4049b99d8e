/*
 * IOException for key-agreement failures. wrap always throws: it passes an existing
 * KeyExchangeException through unchanged and wraps any other cause. As a result, nested catch
 * blocks that call wrap do not double-wrap.
 */
package com.elrorio.inet;

import java.io.IOException;

public class KeyExchangeException extends IOException {

    public static KeyExchangeException wrap(Throwable cause) throws KeyExchangeException {
        throw cause instanceof KeyExchangeException ? (KeyExchangeException) cause : new KeyExchangeException(cause);
    }

    public KeyExchangeException() {
    }

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    public KeyExchangeException(Throwable cause) {
        initCause(cause);
    }
}
