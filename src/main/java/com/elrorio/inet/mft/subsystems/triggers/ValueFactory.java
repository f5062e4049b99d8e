package com.elrorio.inet.mft.subsystems.triggers;

/**
 * Turns the text of a trigger action's argument into a value of the argument's type.
 */
public interface ValueFactory {

    /**
     * Conversion failures are reported as the checked CreationException.
     */
    Object create(Class type, String value) throws CreationException;

    class CreationException extends Exception {

        public CreationException(String message) {
            super(message);
        }
    }
}
