package com.elrorio.util.regex;

/**
 * The kinds of file name expressions, each with the {@link MatcherFactory} that reads it.
 */
public enum ExpressionType {

    JAVA_REGULAR_EXPRESSION("Regular expression", new JDKMatcherFactory()),
    WILDCARD("Wildcard", new WildcardMatcherFactory());

    public static boolean flag;

    /**
     * This is the display name, and forName matches on it rather than on the constant name.
     */
    private final String name;
    private final MatcherFactory factory;

    ExpressionType(String name, MatcherFactory factory) {
        this.name = name;
        this.factory = factory;
    }

    public String getName() {
        return name;
    }

    public Matcher createMatcher(String expression) throws CreationException {
        return factory.create(expression);
    }

    /**
     * @return the type of the given name.
     * @throws IllegalArgumentException if no type has that name.
     */
    public static ExpressionType forName(String name) {
        for (ExpressionType type : values()) {
            // The match is exact and case-sensitive. A null name never matches and ends in the
            // exception.
            if (type.name.equals(name))
                return type;
        }
        throw new IllegalArgumentException(name);
    }
}
