package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * {@link Expression} of a boolean value given as the element's character data.
 */
public class BooleanExpression extends ShortenedExpression {

    /**
     * Only "true", in any letter case, gives true; any other text, including empty, gives false.
     */
    protected Object evaluate() throws Exception {
        return Boolean.valueOf(data.toString());
    }

    /**
     * Creates the expression; a boolean element takes no attributes, so they are ignored.
     */
    public static class Creator implements ExpressionCreator {

        public BooleanExpression create(Map<String, String> attributes) throws CreationException {
            return new BooleanExpression();
        }
    }
}
