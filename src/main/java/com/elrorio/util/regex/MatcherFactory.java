package com.elrorio.util.regex;

/**
 * Creates a {@link Matcher} for an expression.
 */
public interface MatcherFactory {

    /**
     * Throws CreationException when the expression can't be read.
     */
    Matcher create(String expression) throws CreationException;
}
