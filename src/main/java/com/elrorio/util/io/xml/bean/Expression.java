package com.elrorio.util.io.xml.bean;

/**
 * An element of an XML bean document: collects its parameters and character data,
 * and is evaluated when the element ends.
 */
public interface Expression {

    /**
     * Each call returns an Expression, so parameters and data can be added in a chain.
     */
    Expression withParameter(Object parameter);

    Expression withData(String data);

    Object evaluate(Context context) throws EvaluationException;

    /**
     * Wraps whatever failed while evaluating, as its cause.
     */
    public static class EvaluationException extends Exception {

        public EvaluationException(Throwable cause) {
            super(cause);
        }
    }
}
