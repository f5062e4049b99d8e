/*
 * Obtains a Browser; create() reports failure through a CreationException that carries only a
 * message.
 */
package com.elrorio.util.browser;

/**
 * Finds a {@link Browser}.
 */
public interface BrowserFactory {

    Browser create() throws CreationException;

    public static class CreationException extends Exception {

        public CreationException(String message) {
            super(message);
        }
    }
}
