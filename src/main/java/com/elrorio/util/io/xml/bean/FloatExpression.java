package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * {@link Expression} of a float value given as the element's character data.
 */
public class FloatExpression extends ShortenedExpression {

    /**
     * Leading and trailing whitespace is ignored; other text throws NumberFormatException.
     */
    protected Object evaluate() throws Exception {
        return Float.valueOf(data.toString());
    }

    /**
     * Creates the expression; attributes are ignored.
     */
    public static class Creator implements ExpressionCreator {

        public FloatExpression create(Map<String, String> attributes) throws CreationException {
            return new FloatExpression();
        }
    }
}
