package com.elrorio.util.regex;

/**
 * A {@link Matcher} that matches every string.
 */
public class PositiveMatcher implements Matcher {

    /**
     * Null and empty strings match too, since the argument is never examined.
     */
    public boolean matches(String eval) {
        return true;
    }
}
