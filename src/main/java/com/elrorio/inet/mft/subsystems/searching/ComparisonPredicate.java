/*
 * Maps a query's comparison operators to constants, and each constant keeps its symbol for
 * parsing.
 */
package com.elrorio.inet.mft.subsystems.searching;

/**
 * How a file's value compares to the value of a query.
 */
public enum ComparisonPredicate {
    EQUALS("="), GREATER(">"), LESS("<");

    private final String literal;

    ComparisonPredicate(String literal) {
        this.literal = literal;
    }

    /**
     * Accepts either the symbol or the constant name in any case, so ">" and "greater" both give
     * GREATER; anything else throws IllegalArgumentException.
     */
    public static ComparisonPredicate forLiteral(String literal) {
        for (ComparisonPredicate predicate : values()) {
            if (predicate.literal.equals(literal) || predicate.name().equalsIgnoreCase(literal)) {
                return predicate;
            }
        }
        throw new IllegalArgumentException(literal);
    }
}
