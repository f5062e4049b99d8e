package com.elrorio.util.io.xml.bean;

import java.util.Map;

/**
 * {@link Expression} of a double value given as the element's character data.
 */
public class DoubleExpression extends ShortenedExpression {

    protected Object evaluate() throws Exception {
        return Double.valueOf(data.toString());
    }

    public static class Creator implements ExpressionCreator {

        public DoubleExpression create(Map<String, String> attributes) throws CreationException {
            return new DoubleExpression();
        }
    }
}
