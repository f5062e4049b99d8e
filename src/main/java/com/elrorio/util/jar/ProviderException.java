package com.elrorio.util.jar;

/**
 * Thrown when a {@link ClassProvider} can't supply its classes.
 */
public class ProviderException extends Exception {

    /**
     * Wraps the failure that kept the provider from its classes.
     */
    public ProviderException(Throwable cause) {
        super(cause);
    }
}
