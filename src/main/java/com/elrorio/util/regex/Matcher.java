package com.elrorio.util.regex;

/**
 * Decides whether a string matches an expression.
 */
public interface Matcher {

    /**
     * The argument is the string tested, not the expression.
     */
    boolean matches(String eval);
}
