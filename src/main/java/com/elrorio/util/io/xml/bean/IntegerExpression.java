package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * {@link Expression} of a int value given as the element's character data.
 */
public class IntegerExpression extends ShortenedExpression {

    /**
     * Decimal text within the int range; whitespace, overflow or other text throws
     * NumberFormatException.
     */
    protected Object evaluate() throws Exception {
        return Integer.valueOf(data.toString());
    }

    /**
     * Creates the expression; attributes are ignored.
     */
    public static class Creator implements ExpressionCreator {

        public IntegerExpression create(Map<String, String> attributes) throws CreationException {
            return new IntegerExpression();
        }
    }
}
