package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * Creates the {@link Expression} of an element from its name and attributes.
 */
public interface ExpressionFactory {

    /**
     * Gets both the element name and its attributes, since a factory serves many names.
     */
    Expression create(String elementName, Map<String, String> attributes) throws CreationException;

    /**
     * The message constructor is for failures without a cause, such as an element name with no
     * expression.
     */
    public static class CreationException extends Exception {

        public CreationException(String message) {
            super(message);
        }

        public CreationException(Throwable cause) {
            super(cause);
        }
    }
}
