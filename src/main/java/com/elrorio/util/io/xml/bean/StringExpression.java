package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * {@link Expression} of a String value given as the element's character data.
 */
public class StringExpression extends ShortenedExpression {

    /**
     * The data is returned as it stands, whitespace included, with no parsing.
     */
    protected Object evaluate() throws Exception {
        return data.toString();
    }

    /**
     * Creates the expression; attributes are ignored.
     */
    public static class Creator implements ExpressionCreator {

        public StringExpression create(Map<String, String> attributes) throws CreationException {
            return new StringExpression();
        }
    }
}
