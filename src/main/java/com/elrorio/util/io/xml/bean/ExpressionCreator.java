package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * Creates the {@link Expression} of one element name from the element's attributes.
 */
public interface ExpressionCreator {

    /**
     * Gets the attributes of the element whose name this creator is registered for.
     */
    Expression create(Map<String, String> attributes) throws CreationException;

    /**
     * A different type from ExpressionFactory.CreationException, despite the same simple name.
     */
    public static class CreationException extends Exception {

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
